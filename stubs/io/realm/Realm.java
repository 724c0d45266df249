package io.realm;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

/**
 * Stand-in for the Realm database library: the account store. Each database is the file
 * default.realm in the context's files folder. Its tables are read when the path is first opened
 * in this process, kept in one in-memory store shared by all instances on that path, changed in
 * place and written back to the file by each commitTransaction. A model class C is handled by its
 * generated io.realm.&lt;C's simple name&gt;RealmProxy, found by reflection.
 */
public final class Realm {
    private static final String DEFAULT_REALM_NAME = "default.realm";
    /**
     * One store per file path.
     */
    private static final Map<String, ImplicitTransaction> STORES = new HashMap<String, ImplicitTransaction>();
    /**
     * For each model class, the store its proxy's table was last checked against. The proxies keep
     * their column indices in static fields, so a check runs again when another file is used.
     */
    private static final Map<Class<?>, ImplicitTransaction> VALIDATED = new HashMap<Class<?>, ImplicitTransaction>();

    private final ImplicitTransaction transaction;
    boolean closed;

    private Realm(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Opens a new instance on default.realm in context's files folder. Each call gives its own
     * instance; closing one leaves the others open.
     */
    public static synchronized Realm getInstance(Context context) {
        String path = new File(context.getFilesDir(), DEFAULT_REALM_NAME).getAbsolutePath();
        ImplicitTransaction transaction = STORES.get(path);
        if (transaction == null) {
            try {
                transaction = new ImplicitTransaction(path);
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + path, e);
            }
            STORES.put(path, transaction);
        }
        return new Realm(transaction);
    }

    public String getPath() {
        return transaction.getPath();
    }

    /**
     * @throws IllegalStateException once this instance is closed
     */
    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    /**
     * Writes go straight to the shared tables, so there is nothing to start beyond checking that
     * this instance is open; commitTransaction saves them.
     */
    public void beginTransaction() {
        checkIfValid();
    }

    /**
     * Writes every table of this file to disk.
     */
    public void commitTransaction() {
        checkIfValid();
        try {
            transaction.write();
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + getPath(), e);
        }
    }

    /**
     * After this, this instance and the objects it handed out fail in checkIfValid.
     */
    public void close() {
        closed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Adds a row with default values and returns the object for it.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        return newProxy(clazz, table(clazz).addEmptyRow());
    }

    /**
     * Stores a copy of an unmanaged object through its proxy's copyOrUpdate and returns the
     * stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkIfValid();
        Class<?> modelClass = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) callProxy(modelClass, "copyOrUpdate", this, object, false, new HashMap<RealmObject, RealmObjectProxy>());
    }

    /**
     * The table of clazz, after its proxy's initTable and validateTable have run for this file.
     */
    Table table(Class<? extends RealmObject> clazz) {
        synchronized (Realm.class) {
            if (VALIDATED.get(clazz) != transaction) {
                callProxy(clazz, "initTable", transaction);
                callProxy(clazz, "validateTable", transaction);
                VALIDATED.put(clazz, transaction);
            }
        }
        return transaction.getTable((String) callProxy(clazz, "getTableName"));
    }

    /**
     * A new proxy of clazz bound to this instance and row.
     */
    <E extends RealmObject> E newProxy(Class<E> clazz, Row row) {
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No usable proxy for " + clazz.getName(), e);
        }
    }

    private static Class<?> proxyClass(Class<?> modelClass) throws ClassNotFoundException {
        return Class.forName("io.realm." + modelClass.getSimpleName() + "RealmProxy", true, modelClass.getClassLoader());
    }

    /**
     * Calls the static method of that name on modelClass's proxy. A RuntimeException it throws
     * (such as RealmMigrationNeededException) is passed on as it is.
     */
    private static Object callProxy(Class<?> modelClass, String methodName, Object... args) {
        try {
            for (Method method : proxyClass(modelClass).getMethods()) {
                if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(methodName);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No usable proxy for " + modelClass.getName(), e);
        }
    }
}
