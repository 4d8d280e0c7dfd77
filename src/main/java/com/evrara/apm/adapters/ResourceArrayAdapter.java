package com.evrara.apm.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Array adapter that also keeps the layout id it was built with and a selectable flag. This class
 * only stores the flag and never reads it.
 */
public class ResourceArrayAdapter<T> extends ArrayAdapter<T> {
    protected int layoutResourceId;
    protected boolean selectable = true;
    
    /*
     * CONSTRUCTORS
     */
    /**
     * Constructor
     * 
     * @param context A context
     * @param textViewResourceId A resource id
     * @param objects A list of object
     */
    public ResourceArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        // The id is kept in a protected field because ArrayAdapter does not expose the resource id
        // it was given.
        this.layoutResourceId = textViewResourceId;
    }

    /**
     * Return if item list element are selectable.
     * By default when this class is created, this flag is set to true.
     * 
     * @return a boolean flag for selectable.
     */
	public boolean getSelectable() {
		return selectable;
	}

	/**
	 * Set if item list element are selectable.
	 * 
	 * @param selectable A new flag value for selectable
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
}
