/*
 * Stand-in for the host platform's draw arguments: the source rows drawn into an open target form.
 */
package kd.bos.entity.botp.runtime;

public class DrawArgs extends ConvertArgs {
}
