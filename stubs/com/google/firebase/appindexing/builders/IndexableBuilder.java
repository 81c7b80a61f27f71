// Stand-in for the Firebase App Indexing class
// com.google.firebase.appindexing.builders.IndexableBuilder; only the members the app calls.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.HashMap;
import java.util.Map;

/** Collects the properties of one entry of a schema.org type and builds the Indexable. */
public class IndexableBuilder<T extends IndexableBuilder<?>> {

    private final String mType;
    private final Map<String, Object> mProperties = new HashMap<>();

    protected IndexableBuilder(String type) {
        mType = type;
    }

    public T setName(String name) {
        return put("name", name);
    }

    public T setUrl(String url) {
        return put("url", url);
    }

    public T setDescription(String description) {
        return put("description", description);
    }

    public T setImage(String url) {
        return put("image", url);
    }

    public T setMetadata(Indexable.Metadata.Builder metadata) {
        return put("worksOffline", metadata.worksOffline());
    }

    @SuppressWarnings("unchecked")
    protected T put(String key, Object value) {
        mProperties.put(key, value);
        return (T) this;
    }

    public Indexable build() {
        return new Indexable(mType, mProperties);
    }
}
