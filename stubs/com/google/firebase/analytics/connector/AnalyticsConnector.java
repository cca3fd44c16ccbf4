package com.google.firebase.analytics.connector;

/**
 * Stand-in for the analytics connector type that AnalyticsConnectorImpl.getInstance returns. The
 * library's own interface asks for logging and user-property methods that this code doesn't have.
 */
public interface AnalyticsConnector {
}
