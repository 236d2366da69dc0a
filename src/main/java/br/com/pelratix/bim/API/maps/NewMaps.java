/*
 * Holds one map entry, both as parsed from JSON and as stored in the local maps table. The
 * @JsonProperty fields carry their JSON key names. Fields without that annotation, such as
 * id_externo, icon, creationTime, id_projeto, dataSync, lastDataUpdate and favorite, are filled
 * from table columns by NewMapsDAO. The query parameter list and the information object start as
 * fresh instances, so their getters return non-null until a setter replaces them.
 */
package br.com.pelratix.bim.API.maps;

import br.com.pelratix.bim.API.common.Information;
import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class NewMaps extends BaseModel {
	 
	private int id_externo;
	
	/**
	 * NewMapsDAO never reads or writes this field. Its title column is filled from caption and
	 * read back into caption, so a title set here is not persisted by that DAO.
	 */
	@JsonProperty("title")				private String title;
	@JsonProperty("description")		private String description;
	private String icon; 

	private long creationTime;
	private int id_projeto;
	private long dataSync;
	private long lastDataUpdate;
	private boolean favorite;
	@JsonProperty("path")				private String path;	
	
	@JsonProperty("availableOnMobile")	private Boolean availableOnMobile;
	@JsonProperty("name")				private String name;
	@JsonProperty("caption")			private String caption;
	@JsonProperty("positionStart")		private String positionStart;
	/**
	 * Kept as text, but NewMapsDAO parses it with Integer.valueOf when saving, so it must hold a
	 * decimal integer. A stored 12 comes back as "12".
	 */
	@JsonProperty("zoomStart")			private String zoomStart;
	@JsonProperty("typeMap")			private String typeMap;
	@JsonProperty("datasourceName")		private String datasourceName;
	/**
	 * NewMapsDAO does not store this list; NewMapsQueryParamsDAO reads the parameters separately
	 * by path.
	 */
	@JsonProperty("queryParams")		private List<QueryParam> queryParams = new ArrayList<QueryParam>();
	@JsonProperty("haveFilters")		private Boolean haveFilters;
	@JsonProperty("lastModificationDate")private Long lastModificationDate;
	@JsonProperty("information")		private Information information = new Information();
	
	public int getId_externo() {
		return id_externo;
	}
	
	public void setId_externo(int id_externo) {
		this.id_externo = id_externo;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public long getCreationTime() {
		return creationTime;
	}
	
	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}
	
	public int getId_projeto() {
		return id_projeto;
	}
	
	public void setId_projeto(int id_projeto) {
		this.id_projeto = id_projeto;
	}
	
	public long getDataSync() {
		return dataSync;
	}
	
	public void setDataSync(long dataSync) {
		this.dataSync = dataSync;
	}
	
	public long getLastDataUpdate() {
		return lastDataUpdate;
	}
	
	public void setLastDataUpdate(long lastDataUpdate) {
		this.lastDataUpdate = lastDataUpdate;
	}
	
	public boolean isFavorite() {
		return favorite;
	}
	
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Information getInformation() {
		return information;
	}

	public void setInformation(Information information) {
		this.information = information;
	}

	/**
	 * Returns the boxed value, so it is null when never set. NewMapsDAO writes it as-is and reads
	 * the column back as a non-null true or false.
	 */
	public Boolean isAvailableOnMobile() {
		return availableOnMobile;
	}

	public void setAvailableOnMobile(Boolean availableOnMobile) {
		this.availableOnMobile = availableOnMobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPositionStart() {
		return positionStart;
	}

	public void setPositionStart(String positionStart) {
		this.positionStart = positionStart;
	}

	public String getZoomStart() {
		return zoomStart;
	}

	public void setZoomStart(String zoomStart) {
		this.zoomStart = zoomStart;
	}

	public String getTypeMap() {
		return typeMap;
	}

	public void setTypeMap(String typeMap) {
		this.typeMap = typeMap;
	}

	public List<QueryParam> getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(List<QueryParam> queryParams) {
		this.queryParams = queryParams;
	}

	/**
	 * Replaces a null name with the empty string and keeps it, so this getter never returns null
	 * and later calls see the same empty value. NewMapsDAO stores this result in the cubeName
	 * column.
	 */
	public String getDatasourceName() {
		if (datasourceName == null)
			datasourceName = "";
		return datasourceName;
	}

	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Boxed like availableOnMobile, so null means unset. NewMapsDAO does not persist it.
	 */
	public Boolean isHaveFilters() {
		return haveFilters;
	}

	public void setHaveFilters(Boolean haveFilters) {
		this.haveFilters = haveFilters;
	}

	/**
	 * Nullable and separate from lastDataUpdate; NewMapsDAO does not persist it.
	 */
	public Long getLastModificationDate() {
		return lastModificationDate;
	}

	public void setLastModificationDate(Long lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}
}
