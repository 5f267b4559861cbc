package app.cloud.model;

import app.cloud.core.base.BaseModel;
import app.cloud.util.MonitorList;

/**
 * 速度和延迟的监控数据
 */
public class ReportMonitors implements BaseModel {

    // 速度
    public MonitorList<String> speeds = new MonitorList<>();
    // 时延
    public MonitorList<Long> latencies = new MonitorList<>();

}
