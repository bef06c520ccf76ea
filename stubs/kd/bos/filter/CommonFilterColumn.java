/*
 * Stand-in for the host platform's common (quick) filter column of a list.
 */
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }
}
