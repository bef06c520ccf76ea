/*
 * Stand-in for the host platform's pre-draw arguments: which source list an open target form
 * draws from, under which rule.
 */
package kd.bos.entity.botp.runtime;

public class BeforeDrawArgs extends ConvertArgs {
}
