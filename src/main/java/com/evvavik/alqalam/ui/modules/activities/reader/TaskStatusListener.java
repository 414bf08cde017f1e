/*
 * Callback pair that reports when a task starts and when it completes.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

interface TaskStatusListener {

     void onTaskStarted();

     void onTaskCompleted();

}
