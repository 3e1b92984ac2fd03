package no.rensavo.lib.api.v2;

import no.rensavo.lib.api.v2.result.V2Result;

/**
 * Receives the result of a v2 request; source is "db" or "network".
 */
public interface IResultListener<T> {
    void onResult(V2Result<T> result, String source);
}
