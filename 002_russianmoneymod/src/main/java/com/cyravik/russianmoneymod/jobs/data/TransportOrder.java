/*
 * Holds one player's delivery job: the target point's name, its current stage and flags, starting
 * at WAITING_FOR_LOAD with the clock at creation.
 */
package com.cyravik.russianmoneymod.jobs.data;

import java.util.UUID;

public class TransportOrder {
    public enum Stage {
        WAITING_FOR_LOAD,
        LOADING,
        DRIVING,
        WAITING_FOR_UNLOAD,
        UNLOADING,
        VEHICLE_ESCAPE
    }

    public final UUID playerId;
    public final String deliveryPointName;
    public Stage stage;
    /**
     * Epoch milliseconds when the current stage began; updateOrderStage resets it on each change.
     */
    public long stageStartTime;
    public boolean wasMoving = false;

    public boolean loadStarted = false;
    public boolean wasOnVehicle = false;

    public TransportOrder(UUID playerId, String deliveryPointName) {
        this.playerId = playerId;
        this.deliveryPointName = deliveryPointName;
        this.stage = Stage.WAITING_FOR_LOAD;
        this.stageStartTime = System.currentTimeMillis();
        this.loadStarted = false;
        this.wasOnVehicle = false;
    }
}
