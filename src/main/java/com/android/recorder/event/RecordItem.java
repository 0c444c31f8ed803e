/*
 * Holds an id, a count and a label. The one-argument constructor gives a zero count and an empty
 * label.
 */
package com.android.recorder.event;

public class RecordItem {

    private int id;
    private int count;
    private String label;

    public RecordItem(int id) {
        this.id = id;
        this.count = 0;
        this.label = "";
    }

    public RecordItem(int id, int count, String label) {
        this.id = id;
        this.count = count;
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }
}
