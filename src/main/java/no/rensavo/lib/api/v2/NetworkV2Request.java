package no.rensavo.lib.api.v2;

/**
 * Base for requests that go to the network only and write nothing to the database.
 */
public abstract class NetworkV2Request<T> extends DataFlowV2Request<T> {

    NetworkV2Request(String type) {
        super(type);
        setRequestType("network");
    }

    @Override
    T fromDb() {
        return null;
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }
}
