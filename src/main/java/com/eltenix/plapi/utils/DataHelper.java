/*
 * Static helpers that gather, for one construction, the photos from each monthly report, then
 * flatten those groups into a photo ID list or pick a photo by month and year.
 * getAllPhotosGroupedByPeriod builds the PeriodPhotos list, and the other two methods read a list
 * of that shape. No state is kept between calls; results are returned or appended to
 * caller-supplied lists.
 */
package com.eltenix.plapi.utils;

import com.eltenix.plapi.models.Client;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.Photo;
import com.eltenix.plapi.utils.DAO.PeriodPhotos;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {

    /**
     * Group all the photos in the whole MonthlyReports
     */
    public static List<PeriodPhotos> getAllPhotosGroupedByPeriod(List<MonthlyReport> monthlyReports, Construction construction) {

        // Entries keep the order of monthlyReports, and each report adds at most one entry.
        ArrayList<PeriodPhotos> result = new ArrayList<>();

        for (MonthlyReport monthlyReport : monthlyReports) {

            List<Client> clients = monthlyReport.getClients();

            PeriodPhotos periodPhotos = new PeriodPhotos();
            periodPhotos.setMonthlyReport(monthlyReport);
            // A report with no client list is skipped, and the PeriodPhotos built for it is
            // dropped.
            if (clients == null)
                continue;

            for (Client client : clients) {

                // Search for a construction in this client
                // that matches the construction in the view

                List<Construction> constructions = client.getConstructions();

                Construction foundConstruction = null;
                for (Construction tmpConstruction : constructions) {

                    // A match needs the same remote ID and the same name, ignoring case.
                    if (tmpConstruction.getRemoteId().equals(construction.getRemoteId()) &&
                        tmpConstruction.getName().equalsIgnoreCase(construction.getName())) {

                        foundConstruction = tmpConstruction;
                        break;
                    }
                }

                if (foundConstruction != null) {

                    periodPhotos.setConstruction(foundConstruction);
                    periodPhotos.setPhotos(foundConstruction.getPhotos());

                    // The first client holding a match wins, and later clients of the same report
                    // are not searched.
                    break;
                }
            }

            // A period is kept only if a construction matched and its photo list is non-null. An
            // empty photo list still counts.
            if (periodPhotos.getConstruction() != null &&
                periodPhotos.getPhotos() != null) {

                result.add(periodPhotos);
            }
        }

        return result;
    }

    /**
     * Appends every photo ID across all periods to photoIds, without clearing it first, and
     * returns the flat index of selectedPhoto. Example: periods of 3 and 2 photos with the
     * selection second in the second period give index 4. If there is no selection or no match, it
     * returns 0. If IDs repeat, the last match wins.
     */
    public static int getAllPhotoIds(List<PeriodPhotos> allPeriodPhotos, Photo selectedPhoto, ArrayList<Long> photoIds) {

        int position = 0;
        int index = 0;

        for (PeriodPhotos periodPhotos : allPeriodPhotos) {

            // Each period needs a non-null photo list, which getAllPhotosGroupedByPeriod
            // guarantees for the entries it adds.
            for (Photo photo : periodPhotos.getPhotos()) {

                photoIds.add(photo.getID());

                if (selectedPhoto != null &&
                    photo.getID().equals(selectedPhoto.getID())) {

                    position = index;
                }

                index++;
            }
        }

        return position;
    }

    /**
     * Returns the first photo of the first period whose report has the given month and year and at
     * least one photo. It returns null when nothing matches or when month or year is negative.
     */
    public static Photo getSelectedPhoto(List<PeriodPhotos> allPeriodPhotos, int month, int year) {

        Photo photo = null;

        for (PeriodPhotos periodPhotos : allPeriodPhotos) {

            if (periodPhotos == null ||
                periodPhotos.getMonthlyReport() == null) {
                continue;
            }

            if (month >= 0 &&
                year >= 0 &&
                periodPhotos.getMonthlyReport().getMonth() == month &&
                periodPhotos.getMonthlyReport().getYear() == year &&
                periodPhotos.getPhotos() != null &&
                periodPhotos.getPhotos().size() > 0) {

                photo = periodPhotos.getPhotos().get(0);
                break;
            }
        }

        return photo;
    }

}
