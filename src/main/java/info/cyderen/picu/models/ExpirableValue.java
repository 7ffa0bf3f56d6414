/*
 * Pairs a string with its creation time, in whole seconds since the Unix epoch.
 */
package info.cyderen.picu.models;

public class ExpirableValue{

    public String value;
    public long timestamp;

    public ExpirableValue(String value){
        this.value = value;
        timestamp = System.currentTimeMillis() / 1000;
    }
}
