/*
 * One request parameter as a key and a value. SelectDepositSchemes builds lists of these for
 * RequestParam.setParams.
 */
package com.renvaren.imps.model;

public class KeyValueModel {
    private String k;
    /**
     * Typed as Object, so any value can be carried, including null.
     */
    private Object v;


    public KeyValueModel()
    {

    }

    public KeyValueModel(String k, Object v)
    {
        this.k = k;
        this.v = v;
    }

    public String getK() {
        return k;
    }

    public Object getV() {
        return v;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setV(Object v) {
        this.v = v;
    }

    @Override
    public String toString() {
        // Wraps v in quotes whatever its type, and a null v prints as 'null'.
        return "KeyValueModel{" +
                "k='" + k + '\'' +
                ", v='" + v + '\'' +
                '}';
    }
}
