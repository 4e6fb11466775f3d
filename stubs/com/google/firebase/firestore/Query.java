/*
 * Stand-in for Cloud Firestore's Query: equality conditions over one in-memory collection, all of
 * which must hold.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    final Map<String, JsonObject> documents;
    private final Map<String, JsonElement> conditions;

    Query(String path, Map<String, JsonObject> documents, Map<String, JsonElement> conditions) {
        this.path = path;
        this.documents = documents;
        this.conditions = conditions;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, JsonElement> narrower = new LinkedHashMap<>(conditions);
        narrower.put(field, FirebaseFirestore.gson.toJsonTree(value));
        return new Query(path, documents, narrower);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        synchronized (documents) {
            for (JsonObject document : documents.values()) {
                boolean holds = true;
                for (Map.Entry<String, JsonElement> condition : conditions.entrySet()) {
                    // A dotted name matches only a top-level key here, unlike Firestore, which
                    // reads it as a nested field path.
                    holds &= condition.getValue().equals(document.get(condition.getKey()));
                }
                if (holds) {
                    matches.add(new DocumentSnapshot(document.deepCopy()));
                }
            }
        }
        // Returns an already-finished task, unlike Firestore, whose get() completes later.
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
