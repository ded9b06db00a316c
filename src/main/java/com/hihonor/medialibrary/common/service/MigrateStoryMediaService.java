package com.hihonor.medialibrary.common.service;

import androidx.core.app.JobIntentService;

public abstract class MigrateStoryMediaService extends JobIntentService {
}
