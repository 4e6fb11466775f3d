/*
 * Stand-in for Cloud Firestore's DocumentReference: reads, writes and updates one document of the
 * in-memory store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.util.Map;

public class DocumentReference {
    private final String path;
    private final String id;
    private final Map<String, JsonObject> documents;

    DocumentReference(String path, String id, Map<String, JsonObject> documents) {
        this.path = path;
        this.id = id;
        this.documents = documents;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (documents) {
            JsonObject document = documents.get(id);
            return Tasks.forResult(new DocumentSnapshot(document == null ? null : document.deepCopy()));
        }
    }

    public Task<Void> set(Object data) {
        synchronized (documents) {
            documents.put(id, FirebaseFirestore.gson.toJsonTree(data).getAsJsonObject());
        }
        return Tasks.forResult(null);
    }

    /** Sets the given fields, in field and value pairs; fails when the document does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        synchronized (documents) {
            JsonObject document = documents.get(id);
            if (document == null) {
                return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + path));
            }
            // A dotted name is stored as one top-level key here, unlike Firestore, whose update
            // reads it as a path into nested fields.
            document.add(field, FirebaseFirestore.gson.toJsonTree(value));
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                document.add((String) moreFieldsAndValues[i], FirebaseFirestore.gson.toJsonTree(moreFieldsAndValues[i + 1]));
            }
        }
        return Tasks.forResult(null);
    }
}
