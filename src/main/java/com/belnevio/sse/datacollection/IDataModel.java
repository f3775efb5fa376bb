package com.belnevio.sse.datacollection;

/** A model that a snapshot captures and the log payload carries. */
public interface IDataModel {
    /** The model as its own type. */
    IDataModel cast();
}
