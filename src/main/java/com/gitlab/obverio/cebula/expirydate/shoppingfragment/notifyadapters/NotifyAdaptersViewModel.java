/*
 * Sends a refresh signal that carries no data: each notifyAdapters call posts a new empty object,
 * and every observer of getObserver is called, regardless of what changed.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.notifyadapters;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotifyAdaptersViewModel extends ViewModel {

    @NonNull
    private final MutableLiveData<Dummy> dummyItem = new MutableLiveData<>();

    public void notifyAdapters() {
        // A new instance is set each time so observers fire on every call. setValue must be called
        // on the main thread.
        dummyItem.setValue(new Dummy());
    }

    @NonNull
    public LiveData<Dummy> getObserver() {
        return dummyItem;
    }

}
