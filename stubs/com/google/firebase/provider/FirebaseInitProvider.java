package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import registry.AppRegistry;

/**
 * Stand-in for Firebase's own content provider: Android creates it from the manifest before the
 * application's onCreate, and it registers the app as Firebase's default instance.
 */
public final class FirebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        synchronized (AppRegistry.LOCK) {
            // Stores only the application context, whereas Firebase here builds its default app
            // from options read from resources.
            AppRegistry.instances.put(AppRegistry.DEFAULT, getContext().getApplicationContext());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
