/*
 * Defines the objects the SDK uses to describe its own processing steps. Each subclass fixes a key
 * string and a persistence flag in its constructor, and the base constructor stores the creation
 * time in milliseconds. Named subclasses keep the caller's name both in the base field and in
 * their own field, and return their own copy from getName; both copies hold the same constructor
 * argument. The two fetching subclasses pass null as the name and don't override getName.
 * ProcessEvent is the parameter type of Sink.onError and of SettingsUpdater.setCurrentEvent, so
 * these objects describe both errors and the current step.
 */
package co.ixleza.sdk;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for process events, each identified by a key.
 * */
public abstract class ProcessEvent {

    /**
     * Stored exactly as given, with no null check; named subclasses pass their argument straight
     * through, and the two fetching subclasses pass null.
     */
    private final String name;
    /**
     * Every subclass passes System.currentTimeMillis() here, so the value is the moment the object
     * was built, not a time the caller chooses.
     */
    private final long timestamp;

    /**
     * @param name - String, may be null
     * @param timestamp - creation time in milliseconds
     * */
    public ProcessEvent(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    /**
     * Name given at construction; null for events created without one.
     * */
    public String getName() {
        return this.name;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Each subclass returns a fixed snake_case constant set in its constructor. For example,
     * ConnectivityManagerCallback returns connectivity_manager_callback whatever name it was
     * given.
     */
    @NotNull
    public abstract String getKey();

    /**
     * Seven subclasses return true: the five Database* classes plus DeviceIdFetching and
     * VisitIdFetching. The other seven return false.
     */
    public abstract boolean isPersistent();

    /**
     * A non-persistent event keyed connectivity_manager_callback. Its name may be null, because
     * nothing here checks it.
     */
    public static final class ConnectivityManagerCallback extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name2;

        public ConnectivityManagerCallback(String name) {
            // The timestamp is read during construction, and the base field and name2 get the same
            // name reference.
            super(name, System.currentTimeMillis());
            this.name2 = name;
            this.key = "connectivity_manager_callback";
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        /**
         * Returns the subclass copy, which is the same value as the base field, so this override
         * doesn't change what getName gives.
         */
        @Override
        public String getName() {
            return this.name2;
        }

        /**
         * Returns a literal false rather than a field, unlike the persistent subclasses that store
         * their flag.
         */
        @Override
        public boolean isPersistent() {
            return false;
        }
    }



    /**
     * A non-persistent event keyed connectivity_manager_capabilities. It is built the same way as
     * ConnectivityManagerCallback and differs only in the key.
     */
    public static final class ConnectivityManagerCapabilities extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name3;

        public ConnectivityManagerCapabilities(String name) {
            super(name, System.currentTimeMillis());
            this.name3 = name;
            this.key = "connectivity_manager_capabilities";
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name3;
        }

        @Override
        public boolean isPersistent() {
            return false;
        }
    }



    /**
     * A persistent event keyed database_configuration. Its flag is kept in a field instead of
     * returned as a literal.
     */
    public static final class DatabaseConfiguration2 extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name4;
        private final boolean persistent;

        public DatabaseConfiguration2(String name) {
            super(name, System.currentTimeMillis());
            this.name4 = name;
            this.key = "database_configuration";
            // Set to true for every instance, and no constructor argument can change it.
            this.persistent = true;
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name4;
        }

        @Override
        public boolean isPersistent() {
            return this.persistent;
        }
    }



    /**
     * A persistent event keyed database_event_creation_failed, built the same way as
     * DatabaseConfiguration2.
     */
    public static final class DatabaseEventCreationFailed extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name5;
        private final boolean persistent;

        public DatabaseEventCreationFailed(String name) {
            super(name, System.currentTimeMillis());
            this.name5 = name;
            this.key = "database_event_creation_failed";
            this.persistent = true;
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name5;
        }

        @Override
        public boolean isPersistent() {
            return this.persistent;
        }
    }



    /**
     * A persistent event keyed database_event_deletion, with a name field, a key field and a flag
     * set to true.
     */
    public static final class DatabaseEventDeletion extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name6;
        private final boolean persistent;

        public DatabaseEventDeletion(String name) {
            super(name, System.currentTimeMillis());
            this.name6 = name;
            this.key = "database_event_deletion";
            this.persistent = true;
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name6;
        }

        @Override
        public boolean isPersistent() {
            return this.persistent;
        }
    }



    /**
     * A persistent event keyed database_fetching, with the same structure as the other Database*
     * events.
     */
    public static final class DatabaseFetching extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name7;
        private final boolean persistent;

        public DatabaseFetching(String name) {
            super(name, System.currentTimeMillis());
            this.name7 = name;
            this.key = "database_fetching";
            this.persistent = true;
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name7;
        }

        @Override
        public boolean isPersistent() {
            return this.persistent;
        }
    }



    /**
     * A persistent event keyed database_event_updating. Its name, key and flag are all fixed at
     * construction.
     */
    public static final class DatabaseEventUpdating extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name8;
        private final boolean persistent;

        public DatabaseEventUpdating(String name) {
            super(name, System.currentTimeMillis());
            this.name8 = name;
            this.key = "database_event_updating";
            this.persistent = true;
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name8;
        }

        @Override
        public boolean isPersistent() {
            return this.persistent;
        }
    }



    /**
     * A non-persistent event keyed event_collector, with a false literal returned from
     * isPersistent.
     */
    public static final class EventCollector extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name9;

        public EventCollector(String name) {
            super(name, System.currentTimeMillis());
            this.name9 = name;
            this.key = "event_collector";
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name9;
        }

        @Override
        public boolean isPersistent() {
            return false;
        }
    }



    /**
     * A non-persistent event keyed installation_date. Its timestamp is still the object's creation
     * time, not a value the caller passes.
     */
    public static final class InstallationDate extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name10;

        public InstallationDate(String name) {
            super(name, System.currentTimeMillis());
            this.name10 = name;
            this.key = "installation_date";
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name10;
        }

        @Override
        public boolean isPersistent() {
            return false;
        }
    }



    /**
     * A non-persistent event keyed location.
     */
    public static final class Location2 extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name11;

        public Location2(String name) {
            super(name, System.currentTimeMillis());
            this.name11 = name;
            this.key = "location";
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name11;
        }

        @Override
        public boolean isPersistent() {
            return false;
        }
    }



    /**
     * A non-persistent event keyed post_text_opt_in.
     */
    public static final class PostTextOptIn extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name12;

        public PostTextOptIn(String name) {
            super(name, System.currentTimeMillis());
            this.name12 = name;
            this.key = "post_text_opt_in";
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name12;
        }

        @Override
        public boolean isPersistent() {
            return false;
        }
    }



    /**
     * A non-persistent event keyed tag_router, the last of the named subclasses.
     */
    public static final class TagRouter extends ProcessEvent {
        @NotNull
        private final String key;
        private final String name13;

        public TagRouter(String name) {
            super(name, System.currentTimeMillis());
            this.name13 = name;
            this.key = "tag_router";
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public String getName() {
            return this.name13;
        }

        @Override
        public boolean isPersistent() {
            return false;
        }
    }



    /**
     * Event without a name.
     * */
    public static final class DeviceIdFetching extends ProcessEvent {
        private final String key;
        private final boolean persistent;

        public DeviceIdFetching() {
            // Passes null to the base constructor and doesn't override getName, so getName returns
            // null for every instance; callers that read names must handle null.
            super(null, System.currentTimeMillis());
            this.key = "device_id_fetching";
            // A persistent event keyed device_id_fetching.
            this.persistent = true;
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public boolean isPersistent() {
            return this.persistent;
        }
    }



    /**
     * Event without a name.
     * */
    public static final class VisitIdFetching extends ProcessEvent {
        private final String key;
        private final boolean persistent;

        public VisitIdFetching() {
            // Works like DeviceIdFetching: null name, creation time as the timestamp, persistent,
            // keyed visit_id_fetching.
            super(null, System.currentTimeMillis());
            this.key = "visit_id_fetching";
            this.persistent = true;
        }

        @NotNull
        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public boolean isPersistent() {
            return this.persistent;
        }
    }
}
