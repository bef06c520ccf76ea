/*
 * Stand-in for the host platform's currency property: a reference to a bd_currency record.
 */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {

    public CurrencyProp(String name) {
        super(name, "currency", "bd_currency");
    }
}
