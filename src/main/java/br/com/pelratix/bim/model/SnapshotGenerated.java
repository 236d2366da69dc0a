/*
 * Holds the time of the last snapshot generation as a boxed Long, which may be null, together with
 * an int project number; values are read and written directly, and no constructor calls
 * BaseModel.setId.
 */
package br.com.pelratix.bim.model;

public class SnapshotGenerated extends BaseModel {

    private Long dateLastSnapshotGeneration;
    private int id_project;

    public SnapshotGenerated() {}

    public SnapshotGenerated(
            Long dateLastSnapshotGeneration,
            int id_project
    ) {
        this.dateLastSnapshotGeneration = dateLastSnapshotGeneration;
        this.id_project = id_project;
    }

    public Long getDateLastSnapshotGeneration() {
        return dateLastSnapshotGeneration;
    }

    public void setDateLastSnapshotGeneration(Long dateLastSnapshotGeneration) {
        this.dateLastSnapshotGeneration = dateLastSnapshotGeneration;
    }

    public int getId_project() {
        return id_project;
    }

    public void setId_project(int id_project) {
        this.id_project = id_project;
    }
}
