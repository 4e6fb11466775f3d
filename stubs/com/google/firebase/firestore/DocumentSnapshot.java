/*
 * Stand-in for Cloud Firestore's DocumentSnapshot: one document's fields, mapped onto a class's
 * fields by name.
 */
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class DocumentSnapshot {
    private final JsonObject data;

    DocumentSnapshot(JsonObject data) {
        this.data = data;
    }

    /** Null when there is no document. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : FirebaseFirestore.gson.fromJson(data, valueType);
    }
}
