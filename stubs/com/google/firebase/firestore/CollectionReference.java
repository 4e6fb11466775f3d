/*
 * Stand-in for Cloud Firestore's CollectionReference: a query over the whole in-memory collection
 * that can also add and name documents.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(String path, Map<String, JsonObject> documents) {
        super(path, documents, new HashMap<String, JsonElement>());
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", ""));
        document.set(data);
        return Tasks.forResult(document);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id, id, documents);
    }
}
