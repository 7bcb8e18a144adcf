// Stand-in for the maker's monitor SDK (com.bytedance.frameworks.core.monitor): the answer to one report upload.
package com.bytedance.frameworks.core.monitor;

import org.json.JSONObject;

public class ApiResponse {
    public int statusCode;
    public JSONObject body;
}
