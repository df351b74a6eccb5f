/*
 * Carries the text fields of one support ticket as string fields with paired accessors. Every
 * field starts as an empty string, so a getter gives "" rather than null for anything never set,
 * while a setter stores whatever it gets, null included.
 */
package com.fennenex.data;

/**
 * A support ticket: what the player writes in Soporte plus the device and manager data that
 * Zendesk.sendTicket appends to the description.
 */
public class Ticket
{
	private String description = "";
	private String subject = "";
	private String email = "";
	private String tipoIncidencia = "";
	/**
	 * The fields from deviceModel to managerId are the device and manager details that get
	 * appended to the description when the ticket is sent.
	 */
	private String deviceModel = "";
	private String deviceuid = "";
	private String deviceVersion = "";
	private String appVersion = "";
	private String managerName = "";
	private String managerId = "";
	private String idioma = "";
	private String servidor = "";

	public String getDescription() { return description; }
	/**
	 * Replaces the whole description; nothing here joins the extra details in, so any appending is
	 * done by the code that builds or sends the ticket.
	 */
	public void setDescription(String description) { this.description = description; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getTipoIncidencia() { return tipoIncidencia; }
	public void setTipoIncidencia(String tipoIncidencia) { this.tipoIncidencia = tipoIncidencia; }
	public String getDeviceModel() { return deviceModel; }
	public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
	public String getDeviceuid() { return deviceuid; }
	public void setDeviceuid(String deviceuid) { this.deviceuid = deviceuid; }
	public String getDeviceVersion() { return deviceVersion; }
	public void setDeviceVersion(String deviceVersion) { this.deviceVersion = deviceVersion; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getManagerName() { return managerName; }
	public void setManagerName(String managerName) { this.managerName = managerName; }
	public String getManagerId() { return managerId; }
	public void setManagerId(String managerId) { this.managerId = managerId; }
	public String getIdioma() { return idioma; }
	public void setIdioma(String idioma) { this.idioma = idioma; }
	public String getServidor() { return servidor; }
	public void setServidor(String servidor) { this.servidor = servidor; }
}
