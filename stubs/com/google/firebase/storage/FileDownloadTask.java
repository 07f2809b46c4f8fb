/*
 * Stand-in for FileDownloadTask of Cloud Storage for Firebase (com.google.firebase:firebase-storage),
 * which Maven Central does not serve. Written for this project from its callers; it holds only what
 * they use. It downloads over HTTP on a worker thread; listeners added without an executor run on
 * the main thread, as Firebase's do.
 */
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Downloads one object on a daemon thread that the constructor starts, and hands its listener and
 * state calls to an inner TaskCompletionSource's task, returning itself from the listener methods.
 * Unlike Firebase's FileDownloadTask, it has no pause, resume, cancel or progress listeners, so
 * isCanceled stays false, and its TaskSnapshot holds no byte counts.
 */
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    /** The state of a finished download. */
    public class TaskSnapshot {
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    FileDownloadTask(final String url, final File destination) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, destination);
                    source.setResult(new TaskSnapshot());
                } catch (IOException e) {
                    destination.delete();
                    source.setException(e);
                }
            }
        }, "FileDownloadTask");
        worker.setDaemon(true);
        worker.start();
    }

    private static void download(String url, File destination) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200 fails the task with a plain IOException, where Firebase fails
            // with a StorageException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Object does not exist at location: " + url + " (HTTP " + connection.getResponseCode() + ")");
            File parent = destination.getParentFile();
            if (parent != null)
                parent.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
    }

    private Task<TaskSnapshot> task() {
        return source.getTask();
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task().getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }
}
