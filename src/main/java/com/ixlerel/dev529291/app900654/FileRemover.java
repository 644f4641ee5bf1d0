package com.ixlerel.dev529291.app900654;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread and reports on the main thread whether it was deleted.
 */
public class FileRemover extends AsyncTask<String, Void, Boolean> {

    public interface RemoveCallback {
        void onResult(boolean value);
    }

    private final RemoveCallback callback;

    public FileRemover(RemoveCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onResult(result);
    }
}
