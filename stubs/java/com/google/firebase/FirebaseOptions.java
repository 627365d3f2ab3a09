package com.google.firebase;

/** Stand-in for Firebase's FirebaseOptions (see FirebaseApp). */
public final class FirebaseOptions {
    private final String apiKey, applicationId, projectId, gcmSenderId;

    private FirebaseOptions(Builder b) {
        apiKey = b.apiKey;
        applicationId = b.applicationId;
        projectId = b.projectId;
        gcmSenderId = b.gcmSenderId;
    }

    public String getApiKey() { return apiKey; }
    public String getApplicationId() { return applicationId; }
    public String getProjectId() { return projectId; }
    public String getGcmSenderId() { return gcmSenderId; }

    public static final class Builder {
        private String apiKey, applicationId, projectId, gcmSenderId;

        public Builder setApiKey(String v) { apiKey = v; return this; }
        public Builder setApplicationId(String v) { applicationId = v; return this; }
        public Builder setProjectId(String v) { projectId = v; return this; }
        public Builder setGcmSenderId(String v) { gcmSenderId = v; return this; }
        /**
         * This build() accepts missing values, while the real builder rejects an empty application
         * ID.
         */
        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }
}
