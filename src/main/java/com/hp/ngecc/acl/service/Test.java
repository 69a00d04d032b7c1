/*
 * Runs one comparison by hand: three ACL entries, one each in Cisco, Huawei and Juniper form,
 * against six logs, then prints whether compare accepted them. Each pair differs only in ways the
 * matching tolerates: Cisco and Huawei port values, Juniper line order, and a host:port ip on one
 * log.
 */
package com.hp.ngecc.acl.service;

import com.hp.ngecc.acl.domain.AclInfo;
import com.hp.ngecc.acl.domain.OptLog;

import java.util.ArrayList;
import java.util.List;

public class Test {
	
	public static void main(String[] args) {
		List<AclInfo> aclList = new ArrayList<AclInfo>();
		
		AclInfo acl1 = new AclInfo();
		acl1.setIp("10.96.20.20");
		acl1.setAclContent("access-list pix535inside extended permit tcp host 10.87.21.106 10.87.17.32 255.255.255.254 range 10 100 ");
		acl1.setOperateTime("2013-09-10T19:23:12");
		acl1.setOperator("sampleuser");
		aclList.add(acl1);
		
		AclInfo acl2 = new AclInfo();
		acl2.setIp("10.96.16.133");
		// The "acl 3001," prefix is dropped by compare, leaving only the rule text for matching.
		acl2.setAclContent("acl 3001,rule 3878 permit tcp source 10.87.21.64 0 destination 10.254.0.102 0 destination-port range ftp-data 22");
		acl2.setOperateTime("2013-09-10T19:23:12");
		acl2.setOperator("sampleuser");
		aclList.add(acl2);
		
		AclInfo acl3 = new AclInfo();
		acl3.setIp("10.87.25.252");
		acl3.setAclContent("set security policies from-zone trust to-zone untrust policy 2 match source-address HostGroupA,set security policies from-zone trust to-zone untrust policy 2 match destination-address 203.0.113.21/32,set security policies from-zone trust to-zone untrust policy 2 match application junos-http,set security policies from-zone trust to-zone untrust policy 2 then permit");
		acl3.setOperateTime("2013-09-10T19:23:12");
		acl3.setOperator("sampleuser");
		aclList.add(acl3);
		
		List<OptLog> optList = new ArrayList<OptLog>();
		OptLog optLog6 = new OptLog();
		optLog6.setIp("10.96.20.20");
		// "ssh" differs from "10 100", but patternCiscoAcl cuts both lines after "range", so they
		// still match.
		optLog6.setOptContent("access-list pix535inside extended permit tcp host 10.87.21.106 10.87.17.32 255.255.255.254 range ssh ");
		optLog6.setOperateTime("2013-09-10T19:23:12");
		optLog6.setOperator("sampleuser");
		optList.add(optLog6);
		
		OptLog optLog5 = new OptLog();
		optLog5.setIp("10.96.16.133");
		optLog5.setOptContent("rule 3878 permit tcp source 10.87.21.64 0 destination 10.254.0.102 0 destination-port range 20 22");
		optLog5.setOperateTime("2013-09-10T19:23:12");
		optLog5.setOperator("sampleuser");
		optList.add(optLog5);
		
		OptLog optLog1 = new OptLog();
		optLog1.setIp("10.87.25.252");
		optLog1.setOptContent("set security policies from-zone trust to-zone untrust policy 2 then permit");
		optLog1.setOperateTime("2013-09-10T19:23:12");
		optLog1.setOperator("sampleuser");
		
		OptLog optLog2 = new OptLog();
		optLog2.setIp("10.87.25.252");
		optLog2.setOptContent("set security policies from-zone trust to-zone untrust policy 2 match source-address HostGroupA");
		optLog2.setOperateTime("2013-09-10T19:23:12");
		optLog2.setOperator("sampleuser");
		
		OptLog optLog3 = new OptLog();
		// compare strips the ":22", putting this log under the same Juniper key as the other
		// three.
		optLog3.setIp("10.87.25.252:22");
		optLog3.setOptContent("set security policies from-zone trust to-zone untrust policy 2 match destination-address 203.0.113.21/32");
		optLog3.setOperateTime("2013-09-10T19:23:12");
		optLog3.setOperator("sampleuser");
		
		OptLog optLog4 = new OptLog();
		optLog4.setIp("10.87.25.252");
		optLog4.setOptContent("set security policies from-zone trust to-zone untrust policy 2 match application junos-http");
		optLog4.setOperateTime("2013-09-10T19:23:12");
		optLog4.setOperator("sampleuser");
		
		// Added in a different order from the ACL commands; the Juniper check tests membership,
		// not position.
		optList.add(optLog1);
		optList.add(optLog2);
		optList.add(optLog3);
		optList.add(optLog4);
		
		// Prints true only if every check passes, including OptLog equality against each entry's
		// operator and time.
		boolean result = AclCompareService.getInstance().compare(aclList, optList);
		System.out.println(result);
	}
}
