/*
 * Checks that a batch of recorded ACL entries agrees with a batch of device operation logs.
 * compare validates and trims both lists in place, sorts each entry by its text prefix into Cisco,
 * Huawei or Juniper groups keyed by device IP (Juniper logs also by policy id and zones), then
 * runs the Cisco, Huawei and Juniper checks in that order, stopping at the first failure. Matching
 * compares text with whitespace removed, after cutting port values off Cisco and Huawei lines and
 * expanding abbreviated Juniper keywords through the static juniperMap table. Callers see their
 * AclInfo and OptLog objects changed by the trimming.
 */
package com.hp.ngecc.acl.service;

import com.hp.ngecc.acl.domain.AclInfo;
import com.hp.ngecc.acl.domain.OptLog;
import com.hp.ngecc.acl.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AclCompareService {
	/**
	 * Keyword table for recoverAcl: the key "index_N" lists the full Juniper keywords allowed at
	 * token position N of a command. Positions 4, 6, 8 and past 10 have no entry, so tokens there
	 * (zone names, policy id, addresses) are never expanded.
	 */
	private static Map<String, List<String>> juniperMap = null;
	
	static {
		juniperMap = new HashMap<String, List<String>>();
		List<String> list0 = new ArrayList<String>();
		list0.add("set");
		list0.add("delete");
		juniperMap.put("index_0", list0);
		
		List<String> list1 = new ArrayList<String>();
		list1.add("security");
		juniperMap.put("index_1", list1);
		
		List<String> list2 = new ArrayList<String>();
		list2.add("policies");
		juniperMap.put("index_2", list2);
		
		List<String> list3 = new ArrayList<String>();
		list3.add("from-zone");
		list3.add("policy-rematch");
		list3.add("traceoptions");
		list3.add("default-policy");
		juniperMap.put("index_3", list3);
		
		List<String> list5 = new ArrayList<String>();
		list5.add("to-zone");
		juniperMap.put("index_5", list5);
		
		List<String> list7 = new ArrayList<String>();
		list7.add("policy");
		juniperMap.put("index_7", list7);
		
		List<String> list9 = new ArrayList<String>();
		list9.add("match");
		list9.add("then");
		juniperMap.put("index_9", list9);
		
		List<String> list10 = new ArrayList<String>();
		list10.add("source-address");
		list10.add("destination-address");
		list10.add("application");
		list10.add("permit");
		list10.add("deny");
		juniperMap.put("index_10", list10);
	}
	
	private static AclCompareService instance = null;
	
	private AclCompareService() {
		
	}

	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static AclCompareService getInstance() {
		if (instance == null) {
			instance = new AclCompareService();
		}
		return instance;
	}

	/**
	 * Rebuilds a Juniper command with all whitespace removed so it can be compared with the
	 * whitespace-stripped ACL commands. Each token whose position has a juniperMap entry, and that
	 * isn't already one of its keywords, is replaced by the first keyword in list order that
	 * starts with it. Example: "set sec pol from-zone trust to-zone untrust policy 2 then per"
	 * becomes "setsecuritypoliciesfrom-zonetrustto-zoneuntrustpolicy2thenpermit"; at position 10
	 * "de" would become "destination-address", not "deny". A token no keyword starts with is kept
	 * as written.
	 */
	private static String recoverAcl(String acl) {
		StringBuilder recoverStr = new StringBuilder();
		String[] aclArr = acl.trim().split("\\s+");
		
		for (int i = 0; i < aclArr.length; i++) {
			String key = new StringBuilder("index_").append(i).toString();
			String token = aclArr[i];
			
			List<String> valueList = juniperMap.get(key);
			if (valueList != null && !valueList.contains(token)) {
				for (String value : valueList) {
					if (value.startsWith(token)) {
						token = value;
						
						break;
					}
				}
			}
			
			// Tokens are joined with no separator, matching the whitespace removal done on the ACL
			// side in compareJuniper.
			recoverStr.append(token);
		}
		
		return recoverStr.toString();
	}
	
	/**
	 * Returns true only when every ACL entry is backed by matching logs. A blank content, ip,
	 * operator or operateTime in any entry of either list stops the scan and returns false, as
	 * does any entry no vendor branch accepts. With an empty ACL list, only the Huawei IP-count
	 * check can still fail.
	 */
	public boolean compare(List<AclInfo> aclList, List<OptLog> optList) {
		boolean result = true;
		
		Map<String, List<AclInfo>> ciscoAclMap = new HashMap<String, List<AclInfo>>();
		Map<String, List<AclInfo>> huaweiAclMap = new HashMap<String, List<AclInfo>>();
		Map<String, List<AclInfo>> juniperAclMap = new HashMap<String, List<AclInfo>>();
		
		for (AclInfo aclInfo : aclList) {
			String aclContent = aclInfo.getAclContent();
			String ip = aclInfo.getIp();
			String operator = aclInfo.getOperator();
			String operateTime = aclInfo.getOperateTime();
			
			if (!StringUtils.isNotBlank(aclContent) || !StringUtils.isNotBlank(ip)) {
				result = false;
				break;
			}
			
			if (!StringUtils.isNotBlank(operator) || !StringUtils.isNotBlank(operateTime)) {
				result = false;
				break;
			}
			
			// Trimmed values are written back, so the grouping keys and the OptLog later built
			// from operator and time use the trimmed strings.
			aclInfo.setIp(ip.trim());
			aclInfo.setAclContent(aclContent.trim());
			aclInfo.setOperateTime(operateTime.trim());
			aclInfo.setOperator(operator.trim());
			aclContent = aclInfo.getAclContent();
			
			if (aclContent.startsWith("access-list")) {  //cisco
				List<AclInfo> tempList = ciscoAclMap.get(aclInfo.getIp());
				if (tempList == null) {
					tempList = new ArrayList<AclInfo>();
					ciscoAclMap.put(aclInfo.getIp(), tempList);
				}
				tempList.add(aclInfo);
				
			} else if (aclContent.startsWith("set security policies") || aclInfo.getAclContent().startsWith("delete security policies")) { //juniper
				List<AclInfo> tempList = juniperAclMap.get(aclInfo.getIp());
				if (tempList == null) {
					tempList = new ArrayList<AclInfo>();
					juniperAclMap.put(aclInfo.getIp(), tempList);
				}
				tempList.add(aclInfo);
				
			} else {
				// Any other content is treated as Huawei, where the rule may follow a comma: "acl
				// 3001,rule 3878 ..." gives "rule 3878 ...". Only the second comma-separated part
				// is kept, and it replaces the stored content.
				String[] aclContentArr = aclContent.split(",");
				if (aclContentArr.length > 1) {
					aclContent = aclContentArr[1].trim();
				}
				
				if (aclContent.startsWith("rule")) {
					List<AclInfo> tempList = huaweiAclMap.get(aclInfo.getIp());
					if (tempList == null) {
						tempList = new ArrayList<AclInfo>();
						huaweiAclMap.put(aclInfo.getIp(), tempList);
					}
					
					aclInfo.setAclContent(aclContent);
					tempList.add(aclInfo);
					
				} else {
					// No break here, so later entries are still grouped, but result stays false
					// and the method returns right after the loop.
					result = false;
				}
			}
		}
		if (!result) {
			return result;
		}
		
		Map<String, List<OptLog>> ciscoOptMap = new HashMap<String, List<OptLog>>();
		Map<String, List<OptLog>> huaweiOptMap = new HashMap<String, List<OptLog>>();
		Map<String, List<OptLog>> juniperOptMap = new HashMap<String, List<OptLog>>();
		
		for (OptLog optLog : optList) {
			String optContent = optLog.getOptContent();
			String ip = optLog.getIp();
			String operator = optLog.getOperator();
			String operateTime = optLog.getOperateTime();
			
			if (!StringUtils.isNotBlank(optContent) || !StringUtils.isNotBlank(ip)) {
				result = false;
				break;
			}
			
			if (!StringUtils.isNotBlank(operator) || !StringUtils.isNotBlank(operateTime)) {
				result = false;
				break;
			}
			
			// the ip may carry a port (host:port); keep only the host part
			ip = ip.split(":")[0];
			optLog.setIp(ip.trim());
			optLog.setOptContent(optContent.trim());
			optLog.setOperateTime(operateTime.trim());
			optLog.setOperator(operator.trim());
			optContent = optLog.getOptContent();
			
			if (optContent.startsWith("access-list")) {  //cisco
				List<OptLog> tempList = ciscoOptMap.get(optLog.getIp());
				if (tempList == null) {
					tempList = new ArrayList<OptLog>();
					ciscoOptMap.put(optLog.getIp(), tempList);
				}
				tempList.add(optLog);
				
			} else if (optContent.startsWith("rule")) { //huawei
				List<OptLog> tempList = huaweiOptMap.get(optLog.getIp());
				if (tempList == null) {
					tempList = new ArrayList<OptLog>();
					huaweiOptMap.put(optLog.getIp(), tempList);
				}
				tempList.add(optLog);
				
			} else { //juniper
				String aclId = parseJuniperAclId(optContent);
				if (StringUtils.isNotBlank(aclId)) {
					String tempId = new StringBuilder(optLog.getIp()).append("-").append(aclId).toString();
					List<OptLog> tempList = juniperOptMap.get(tempId);
					if (tempList == null) {
						tempList = new ArrayList<OptLog>();
						juniperOptMap.put(tempId, tempList);
					}
					tempList.add(optLog);
					
				} else {
					result = false;
				}
			}
		}
		if (!result) {
			return result;
		}
		
		// The vendor checks run in this fixed order and the first false result is returned without
		// running the rest.
		result = compareCisco(ciscoAclMap, ciscoOptMap);
		if (!result) {
			return result;
		}
		
		result = compareHuawei(huaweiAclMap, huaweiOptMap);
		if (!result) {
			return result;
		}
		
		result = compareJuniper(juniperAclMap, juniperOptMap);
		if (!result) {
			return result;
		}
		
		return result;
	}
	
	/**
	 * For each Juniper ACL entry, the comma-separated commands are stripped of whitespace and
	 * checked against the logs grouped under the same ip and policy key, taken from the first
	 * command. The logs must pass compareJuniperAcl and include one equal to an OptLog built from
	 * the entry's operator and operateTime; the first failing entry ends the scan.
	 */
	private boolean compareJuniper(Map<String, List<AclInfo>> juniperAclMap, 
			Map<String, List<OptLog>> juniperOptMap) {
		boolean result = true;
		
		for (Entry<String, List<AclInfo>> entry : juniperAclMap.entrySet()) {
			String ip = entry.getKey();
			List<AclInfo> aclList = entry.getValue();
			
			for (AclInfo aclInfo : aclList) {
				String value = aclInfo.getAclContent();
				
				if (StringUtils.isNotBlank(ip) && StringUtils.isNotBlank(value)) {
					String[] valueArr = value.split(",");
					String aclId = parseJuniperAclId(valueArr[0]);
					
					if (StringUtils.isNotBlank(aclId)) {
						String tempId = new StringBuilder(ip).append("-").append(aclId).toString();
						
						List<String> aclStrList = new ArrayList<String>();
						for (String acl : valueArr) {
							aclStrList.add(acl.replaceAll("\\s+", ""));
						}
						
						List<OptLog> optList = juniperOptMap.get(tempId);
						result = compareJuniperAcl(aclStrList, optList);
						if (result) {
							// optList is non-null here because compareJuniperAcl returns false for
							// a missing list; contains relies on OptLog.equals.
							result = optList.contains(new OptLog(aclInfo.getOperator(), aclInfo.getOperateTime()));
						}
						
					} else {
						result = false;
					}
					
				} else {
					result = false;
				}
				
				if (!result) {
					break;
				}
			}
			
			if (!result) {
				break;
			}
		}
		
		return result;
	}

	/**
	 * Requires a log list with exactly as many lines as the ACL has commands, and each log line,
	 * after recoverAcl, present among the commands. Example: four commands against four matching
	 * logs passes; three logs fail on the size check even if all three match.
	 */
	private boolean compareJuniperAcl(List<String> aclStrList, List<OptLog> optList) {
		boolean result = true;
		
		if (optList != null) {
			// A size mismatch sets false but the loop still runs; it can only keep the result
			// false.
			if (aclStrList.size() != optList.size()) {
				result = false;
			}
						
			for (OptLog optLog : optList) {
				String optContent = recoverAcl(optLog.getOptContent());
				
				if (!aclStrList.contains(optContent)) {
					result = false;
					break;
				}
			}
			
		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * Requires the same number of device IPs on both sides, then for each ACL entry at least one
	 * log for its IP that matches by compareContent and equals an OptLog built from the entry's
	 * operator and operateTime. One log may satisfy several ACL entries.
	 */
	private boolean compareHuawei(Map<String, List<AclInfo>> huaweiAclMap, 
			Map<String, List<OptLog>> huaweiOptMap) {
		if (huaweiAclMap.size() != huaweiOptMap.size()) {
			return false;
		}
		
		boolean result = true;
		
		for (Entry<String, List<AclInfo>> entry : huaweiAclMap.entrySet()) {
			String ip = entry.getKey();
			List<AclInfo> aclList = entry.getValue();
			
			List<OptLog> optList = huaweiOptMap.get(ip);
			if (optList != null) {
				for (AclInfo aclInfo : aclList) {
					String aclContent = aclInfo.getAclContent();
					
					boolean flag = false;
					for (OptLog optLog : optList) {
						String operContent = optLog.getOptContent();
						
						flag = compareContent(aclContent, operContent);
						if (flag) {
							flag = optLog.equals(new OptLog(aclInfo.getOperator(), aclInfo.getOperateTime()));
						}
						
						if (flag) {
							break;
						}
					}
					if (!flag) {
						result = false;
						break;
					}
				}
				
			} else {
				result = false;
			}
			
			if (!result) {
				break;
			}
		}
		return result;
	}

	/**
	 * Same per-entry matching as compareHuawei, but without the IP-count check, so logs for IPs
	 * that have no Cisco ACL don't affect the result.
	 */
	private boolean compareCisco(Map<String, List<AclInfo>> ciscoAclMap, 
			Map<String, List<OptLog>> ciscoOptMap) {
		boolean result = true;
		
		for (Entry<String, List<AclInfo>> entry : ciscoAclMap.entrySet()) {
			String ip = entry.getKey();
			List<AclInfo> aclList = entry.getValue();
			
			List<OptLog> optList = ciscoOptMap.get(ip);
			if (optList != null) {
				for (AclInfo aclInfo : aclList) {
					String aclContent = aclInfo.getAclContent();
					
					boolean flag = false;
					for (OptLog optLog : optList) {
						String operContent = optLog.getOptContent();
						
						flag = compareContent(aclContent, operContent);
						if (flag) {
							flag = optLog.equals(new OptLog(aclInfo.getOperator(), aclInfo.getOperateTime()));
						}
						
						if (flag) {
							break;
						}
					}
					if (!flag) {
						result = false;
						break;
					}
				}
				
			} else {
				result = false;
			}
			
			if (!result) {
				break;
			}
		}
		
		return result;
	}

	/**
	 * Two non-blank strings match if equal once all whitespace is removed; otherwise each side is
	 * cut back by its vendor pattern, dropping port values, and compared again. Blank input on
	 * either side returns false; a string with neither prefix is only whitespace-stripped.
	 */
	private boolean compareContent(String aclContent, String operContent) {
		if (StringUtils.isNotBlank(operContent) && StringUtils.isNotBlank(aclContent)) {
			String compactAcl = aclContent.trim().replaceAll("\\s+", "");
			String compactOper = operContent.trim().replaceAll("\\s+", "");
			
			if (compactAcl.equals(compactOper)) {
				return true;
			}
			
			if (operContent.startsWith("rule")) {
				operContent = patternHuaWeiAcl(operContent);
				
			} else if (operContent.startsWith("access-list")) {
				operContent = patternCiscoAcl(operContent);
			}
			
			operContent = operContent.trim().replaceAll("\\s+", "");
			
			if (aclContent.startsWith("rule")) {
				aclContent = patternHuaWeiAcl(aclContent);
				
			} else if (aclContent.startsWith("access-list")) {
				aclContent = patternCiscoAcl(aclContent);
			}
			
			aclContent = aclContent.trim().replaceAll("\\s+", "");
			
			if (operContent.equals(aclContent)) {
				return true;
			}
			
		}
		
		return false;
	}

	/**
	 * Keeps the text up to the last "destination-port", its next token and trailing whitespace,
	 * dropping the port values. Example: "... destination-port range ftp-data 22" and "...
	 * destination-port range 20 22" both become "... destination-port range ". Without
	 * "destination-port" the string is returned unchanged.
	 */
	private String patternHuaWeiAcl(String operContent) {
		Pattern p = Pattern.compile(".*destination-port\\s*\\S*\\s*");
		Matcher m = p.matcher(operContent);
		if (m.find()) {
			operContent = m.group();
		}

		return operContent;
	}

	/*
	 * patternCiscoAcl==>   .*\s+eq\s+|.*\s+lt\s+|.*\s+gt\s+|.*\s+neq\s+|.*\s+range\s+
	 */
	private String patternCiscoAcl(String operContent) {
		Pattern p = Pattern.compile(".*\\s+eq\\s+|.*\\s+lt\\s+|.*\\s+gt\\s+|.*\\s+neq\\s+|.*\\s+range\\s+");
		Matcher m = p.matcher(operContent);
		if (m.find()) {
			operContent = m.group();
		}

		return operContent;
	}
	
	/**
	 * Maps each Juniper ACL entry's key, ip plus parsed id, to its commands with whitespace
	 * removed, the same values compareJuniper computes. Entries with a blank ip or content, or
	 * whose first command yields no id, are skipped; a later entry with the same key replaces an
	 * earlier one.
	 */
	private Map<String, List<String>> handleJuniper(Map<String, List<AclInfo>> juniperAclMap) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		
		for (Entry<String, List<AclInfo>> entry : juniperAclMap.entrySet()) {
			String ip = entry.getKey();
			List<AclInfo> aclList = entry.getValue();
			
			for (AclInfo aclInfo : aclList) {
				String value = aclInfo.getAclContent();
				
				if (StringUtils.isNotBlank(ip) && StringUtils.isNotBlank(value)) {
					String[] valueArr = value.split(",");
					String aclId = parseJuniperAclId(valueArr[0]);
					
					if (StringUtils.isNotBlank(aclId)) {
						String tempId = new StringBuilder(ip).append("-").append(aclId).toString();
						
						List<String> aclStrList = new ArrayList<String>();
						for (String acl : valueArr) {
							aclStrList.add(acl.replaceAll("\\s+", ""));
						}
						
						map.put(tempId, aclStrList);
					}
				}
			}
		}
		
		return map;
	}

	/**
	 * Returns null when the pattern finds nothing, which both callers treat as a failed
	 * comparison; the id comes first, so the full key reads ip-id-fromZone-toZone.
	 */
	private static String parseJuniperAclId(String optContent) {
		// Takes the 5th and 7th tokens as zones and a digit run followed by whitespace or the end
		// as the policy id. Example: "set security policies from-zone trust to-zone untrust policy 2
		// then permit" gives "2-trust-untrust".
		Pattern p = Pattern.compile("\\S*\\s*\\S*\\s*\\S*\\s*\\S*\\s*(\\S+)\\s*\\S*\\s*(\\S+)\\s+\\S*\\s+(\\d+)(?:\\s+.*|$)");
		Matcher m = p.matcher(optContent);

		if (m.find()) {
			String aclId = m.group(3);
			String fromZone = m.group(1);
			String toZone = m.group(2);
			
			if (fromZone != null) {
				fromZone = fromZone.trim();
			}
			
			if (toZone != null) {
				toZone = toZone.trim();
			}
			
			return new StringBuilder(aclId).append("-").append(fromZone).append("-").append(toZone).toString();
		}
		
		return null;
	}
}
