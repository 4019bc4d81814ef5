/*
 * Holds one row of the training list. Each of the three constructors fills only its own kind: an
 * activity log, an own activity, or a strength training with its last date.
 */
package com.brameria.diettraining.utils;

import com.brameria.diettraining.database.models.ActivityLog;
import com.brameria.diettraining.database.models.OwnActiveTraining;
import com.brameria.diettraining.database.models.Training;

import java.util.Date;

public class TrainingGroup {
    private Training strengthTraining;
    private Date lastDate;

    ActivityLog activityTraining;

    OwnActiveTraining ownTraining;

    public TrainingGroup(ActivityLog activityTraining) {
        this.activityTraining = activityTraining;
    }

    public TrainingGroup(OwnActiveTraining ownTraining) {
        this.ownTraining = ownTraining;
    }

    public TrainingGroup(Training training, Date lastDate) {
        this.strengthTraining = training;
        this.lastDate = lastDate;
    }

    public boolean isTrainingActive() {
        // Strength groups leave both of these null, so they count as not active. A group built
        // with a null activity log or null own training also counts as not active.
        return activityTraining != null || ownTraining != null;
    }

    public Training getStrengthTraining() {
        return strengthTraining;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public ActivityLog getActivityTraining() {
        return activityTraining;
    }

    public OwnActiveTraining getOwnTraining() {
        return ownTraining;
    }
}
