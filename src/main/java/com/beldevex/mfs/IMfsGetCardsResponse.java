/*
 * Receives the result of a card fetch, with a source showing which caller delivered it.
 */
package com.beldevex.mfs;

import com.beldevex.common.MfsResponse;

public interface IMfsGetCardsResponse {

    /**
     * source is the worker Runnable for an async fetch, the runner otherwise.
     */
    void onCardsFetched(Object source, MfsResponse response);
}
