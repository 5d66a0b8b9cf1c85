/*
 * Runs ForumRepository.loadMappings on an AsyncTask worker thread, with no result or progress
 * reporting.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

class BackgroundLoader extends AsyncTask<Void, Void, Void> {

    @Override protected Void doInBackground(Void... params) {
        ForumRepository.loadMappings();
        return null;
    }

}
