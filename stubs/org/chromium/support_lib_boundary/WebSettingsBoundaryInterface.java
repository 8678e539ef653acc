package org.chromium.support_lib_boundary;

/** Stand-in for the WebView support-library boundary of WebSettings (algorithmic darkening only). */
public interface WebSettingsBoundaryInterface {
    void setAlgorithmicDarkeningAllowed(boolean allow);
}
