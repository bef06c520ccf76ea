/*
 * Stand-in for the host platform's logger interface. The library only declares loggers here and
 * writes nothing through them yet, so the interface has no members.
 */
package kd.bos.logging;

public interface Log {
}
