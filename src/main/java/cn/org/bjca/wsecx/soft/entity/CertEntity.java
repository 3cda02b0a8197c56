/*
 * Holds one certificate's descriptive values as plain strings, with no parsing or validation.
 * Every field is public and also has a matching getter and setter, so both routes read and write
 * the same state.
 */
package cn.org.bjca.wsecx.soft.entity;

/**
 * 
 * 证书公钥实体类 <br>
 */
public class CertEntity {
	public String version;
	public String alg;
	public String sn;
	/**
	 * Unlike the other fields this one starts with a capital letter, so setIssuerName can assign
	 * it without "this." because the parameter name differs in case.
	 */
	public String IssuerName;
	public String startTime;
	public String endTime;
	public String subjectName;
	public String uniqueId;
	public String expires;

	public String getAlg() {
		return alg;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getExpires() {
		return expires;
	}

	public String getIssuerName() {
		return IssuerName;
	}

	public String getSn() {
		return sn;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getVersion() {
		return version;
	}

	public void setAlg(String alg) {
		this.alg = alg;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public void setIssuerName(String issuerName) {
		IssuerName = issuerName;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
