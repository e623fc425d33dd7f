package com.zalmevik.hiclass.download;

import com.zalmevik.hitv.environment.EnvironmentService;

/**
 * The download engine's environment for course downloads: the storage paths and space checks
 * of EnvironmentService, which HiCommonService takes at start-up.
 */
public class DownloadEnvironmentService extends EnvironmentService {
}
