package com.evsadex.weizhuan.utils;

import android.database.Observable;

public class DataSetObservableExtended extends Observable<DataSetObserverExtended> {
    /**
     * Invokes {@link DataSetObserverExtended#onChanged} on each observer.
     * Called when the contents of the data set have changed. The recipient
     * will obtain the new contents the next time it queries the data set.
     */
    public void notifyChanged() {
        synchronized (mObservers) {
            for (DataSetObserverExtended observer : mObservers) {
                observer.onChanged();
            }
        }
    }

    /**
	 * Invokes {@link DataSetObserverExtended#onAdded} on each observer.
	 * Called when items have been added to the data set.
	 */
	public void notifyAdded() {
		synchronized (mObservers) {
			for (DataSetObserverExtended observer : mObservers) {
				observer.onAdded();
			}
		}
	}
	
    /**
     * Invokes {@link DataSetObserverExtended#onRemoved} on each observer.
     * Called when items have been removed from the data set.
     */
    public void notifyRemoved() {
        synchronized (mObservers) {
            for (DataSetObserverExtended observer : mObservers) {
                observer.onRemoved();
            }
        }
    }

    /**
     * Invokes {@link DataSetObserverExtended#onInvalidated} on each observer.
     * Called when the data set is no longer valid and cannot be queried again,
     * such as when the data set has been closed.
     */
    public void notifyInvalidated() {
        synchronized (mObservers) {
            for (DataSetObserverExtended observer : mObservers) {
                observer.onInvalidated();
            }
        }
    }
}
