// Stand-in for Cloud Firestore (see FirebaseFirestore): the documents directly under a collection,
// ordered by one field (by id when none is given), from a cursor on that field, up to a limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private Object cursor;
    private boolean cursorIncluded;
    private long limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.orderField = orderField;
        query.direction = direction;
        query.cursor = cursor;
        query.cursorIncluded = cursorIncluded;
        query.limit = limit;
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        // A second orderBy replaces the first here; Firestore keeps both and sorts by the new
        // field only among ties on the earlier one.
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Zero yields an empty page and a negative value no limit at all; Firestore rejects any
        // limit below one.
        query.limit = limit;
        return query;
    }

    public Query startAt(Object... fieldValues) {
        Query query = copy();
        // Only the first value counts; Firestore matches each value to the orderBy field at the
        // same position.
        query.cursor = fieldValues[0];
        query.cursorIncluded = true;
        return query;
    }

    public Query startAfter(Object... fieldValues) {
        Query query = copy();
        query.cursor = fieldValues[0];
        query.cursorIncluded = false;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.completed(run());
    }

    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return firestore.listen(path, new Runnable() {
            @Override
            public void run() {
                listener.onEvent(Query.this.run(), null);
            }
        });
    }

    private QuerySnapshot run() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore.documents) {
            for (Map.Entry<String, Map<String, Object>> e : firestore.documents.entrySet()) {
                String key = e.getKey();
                if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0) {
                    found.add(new QueryDocumentSnapshot(key.substring(path.length() + 1), new LinkedHashMap<>(e.getValue())));
                }
            }
        }
        Comparator<QueryDocumentSnapshot> order = new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                // Documents lacking the order field stay in, sorted as lowest; Firestore leaves
                // them out of a query ordered by that field.
                return orderField == null ? a.getId().compareTo(b.getId()) : compareValues(a.getData().get(orderField), b.getData().get(orderField));
            }
        };
        found.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        List<QueryDocumentSnapshot> page = new ArrayList<>();
        for (QueryDocumentSnapshot document : found) {
            if (cursor != null) {
                int c = compareValues(orderField == null ? document.getId() : document.getData().get(orderField), cursor);
                if (direction == Direction.DESCENDING) c = -c;
                if (c < 0 || (c == 0 && !cursorIncluded)) continue;
            }
            if (limit >= 0 && page.size() >= limit) break;
            page.add(document);
        }
        return new QuerySnapshot(page);
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a.getClass() == b.getClass() && a instanceof Comparable) return ((Comparable<Object>) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
