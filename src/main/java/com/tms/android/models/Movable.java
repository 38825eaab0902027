/*
 * Declares a single accessor that returns an implementer's list of RowMovement entries.
 */
package com.tms.android.models;

import java.util.List;

public interface Movable {
    List<RowMovement> getMovements();
}
