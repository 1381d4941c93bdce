/*
 * Wraps AsyncTask so subclasses write only doWork, which runs in the background, and onResult,
 * which receives its value on the main thread.
 */
package com.lorrovio.sdk.thread;

import android.os.AsyncTask;

public final class AsyncTasks {

    @SuppressWarnings("all")
    public static abstract class AsyncWork<Input, Output> extends AsyncTask<Input, Object, Output> {

        private Input params = null;

        /**
         * 子线程运行
         * 
         * @return Output
         */
        protected abstract Output doWork();

        /**
         * 主线程运行
         * 
         * @param result
         */
        protected abstract void onResult(Output result);

        /**
         * Runs with the params field, which is always null, because doWork takes no input.
         */
        public final void start() {
            super.execute(params);
        }

        @Override
        protected final Output doInBackground(Input... params) {
            return doWork();
        }

        @Override
        protected final void onPostExecute(Output result) {
            onResult(result);
        }

    }

}
