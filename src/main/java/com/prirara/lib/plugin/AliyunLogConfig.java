/*
 * Plain holder for log upload settings; fields are set directly and no logic runs here.
 */
package com.prirara.lib.plugin;

public class AliyunLogConfig {

    public String accessKeyId;

    public String accessKeySecret;

    public String endpoint;

    public String logTopic;

    public String logSource;

    public String projectName;
}
