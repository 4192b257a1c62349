package com.eltenix.plapi.utils;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.Photo;

import java.util.List;

/**
 * Plain holders for data gathered from several models.
 */
public class DAO {

    /**
     * The photos of one construction in one monthly report.
     */
    public static class PeriodPhotos {
        private MonthlyReport monthlyReport;
        private Construction construction;
        private List<Photo> photos;

        public MonthlyReport getMonthlyReport() {
            return monthlyReport;
        }

        public void setMonthlyReport(MonthlyReport monthlyReport) {
            this.monthlyReport = monthlyReport;
        }

        public Construction getConstruction() {
            return construction;
        }

        public void setConstruction(Construction construction) {
            this.construction = construction;
        }

        public List<Photo> getPhotos() {
            return photos;
        }

        public void setPhotos(List<Photo> photos) {
            this.photos = photos;
        }
    }
}
