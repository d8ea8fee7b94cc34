// Stand-in for the NanoTasks library: the work that Tasks runs off the main thread.
package com.nanotasks;

public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
