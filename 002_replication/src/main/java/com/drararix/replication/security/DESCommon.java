package com.drararix.replication.security;

// SKELETON (generated, to be replaced)

public class DESCommon {
    protected javax.crypto.SecretKey key;
    protected java.security.spec.AlgorithmParameterSpec paramSpec;
    protected DESCommon() {}
}
