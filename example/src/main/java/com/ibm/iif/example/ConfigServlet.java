package com.ibm.iif.example;

import com.ibm.iif.service.servlet.BaseRestJsonServlet;

import java.util.ResourceBundle;

/**
 * Serves the configuration store; the "mapper" init parameter names the mapper bundle.
 */
public class ConfigServlet extends BaseRestJsonServlet {

    protected ResourceBundle getMapperConfig(String map) {
        return ResourceBundle.getBundle(map);
    }
}
