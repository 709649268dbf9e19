package com.drararix.schema.metadata;

/** A user group. No reader builds groups; the type exists for GroupList and the transforms. */
public class Group {
}
