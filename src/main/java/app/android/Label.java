/*
 * Pairs a name, set at construction, with a mutable integer count.
 */
package app.android;

public class Label {
    public int count;
    public String name;
    public Label(String name){
        this.name = name;
    }
}
