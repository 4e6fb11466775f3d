/*
 * Stand-in for Cloud Firestore (a server that can't be had here): one in-memory document store
 * per process. Documents are kept as Gson trees of their fields, under the objects' field names.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    static final Gson gson = new Gson();
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public synchronized CollectionReference collection(String name) {
        Map<String, JsonObject> documents = collections.get(name);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(name, documents);
        }
        return new CollectionReference(name, documents);
    }
}
