package com.evsadex.weizhuan.utils;

import android.database.DataSetObserver;

public abstract class DataSetObserverExtended extends DataSetObserver {
    /**
	 * This method is called when items have been added to the data set.
	 */
	
	public void onAdded() {
		// Do nothing
	}

	/**
	 * This method is called when items have been removed from the data set.
	 */
	
	public void onRemoved() {
		// Do nothing
	}
}
