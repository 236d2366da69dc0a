/*
 * Records a path, a boxed Long dataSync and a dynamic flag, with one constructor that also passes
 * a Long id to BaseModel.setId.
 */
package br.com.pelratix.bim.model;

public class Sincronizacao extends BaseModel {

    private String path;
    /**
     * dataSync is a boxed Long, so it can be null, unlike the primitive long used by Maps; callers
     * that unbox it must check for null first.
     */
    private Long dataSync;
    private boolean dynamic;

    public Sincronizacao() {}

    public Sincronizacao(
            Long id,
            String path,
            Long dataSync,
            boolean dynamic
    ) {
        super.setId(id);
        this.path = path;
        this.dataSync = dataSync;
        this.dynamic = dynamic;
    }

    public Sincronizacao(
            String path,
            Long dataSync,
            boolean dynamic
    ) {
        this.path = path;
        this.dataSync = dataSync;
        this.dynamic = dynamic;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getDataSync() {
        return dataSync;
    }

    public void setDataSync(Long dataSync) {
        this.dataSync = dataSync;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }
}
