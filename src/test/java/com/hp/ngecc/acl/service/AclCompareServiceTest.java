/*
 * Checks AclCompareService.compare, which takes a list of ACL records and a list of operation logs
 * and returns whether they match. The helpers give every record and log the same operator and
 * time, so each case changes only the ip or text it tests. The cases fix which text differences
 * are allowed and which make the result false.
 */
package com.hp.ngecc.acl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ngecc.acl.domain.AclInfo;
import com.hp.ngecc.acl.domain.OptLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AclCompareServiceTest {
	private static final String TIME = "2013-09-10T19:23:12";
	private static final String CISCO = "access-list inside extended permit tcp host 10.0.0.1 host 10.0.0.2 eq 80";
	private static final String HUAWEI = "rule 5 permit tcp source 10.0.0.1 0 destination 10.0.0.2 0 destination-port eq 80";
	private static final String JUNIPER = "set security policies from-zone trust to-zone untrust policy 2 ";

	private static AclInfo acl(String ip, String content) {
		AclInfo acl = new AclInfo();
		acl.setIp(ip);
		acl.setAclContent(content);
		acl.setOperator("admin");
		acl.setOperateTime(TIME);
		return acl;
	}

	private static OptLog log(String ip, String content) {
		OptLog log = new OptLog("admin", TIME);
		log.setIp(ip);
		log.setOptContent(content);
		return log;
	}

	/**
	 * Copies the logs into an ArrayList, so the service gets a growable list rather than the
	 * fixed-size view from Arrays.asList.
	 */
	private static boolean compare(AclInfo acl, OptLog... logs) {
		List<AclInfo> aclList = new ArrayList<AclInfo>();
		aclList.add(acl);
		return AclCompareService.getInstance().compare(aclList, new ArrayList<OptLog>(Arrays.asList(logs)));
	}

	@Test
	public void sampleProgramPrintsTrue() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Captures standard output so the sample program's printed result can be read back; the
		// finally block restores the real stream even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			com.hp.ngecc.acl.service.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("true", buffer.toString().trim());
	}

	@Test
	public void ciscoIgnoresWhitespaceAndPortValueButNeedsSameHostOperatorAndTime() {
		// Has a doubled space and a port name in place of the number, yet is still expected to
		// match.
		String logContent = "access-list  inside extended permit tcp host 10.0.0.1 host 10.0.0.2 eq www";
		assertTrue(compare(acl("10.1.1.1", CISCO), log("10.1.1.1", logContent)));
		assertTrue(compare(acl("10.1.1.1", " " + CISCO), log("10.1.1.1", " " + logContent)));

		// One log is for another device and the other says deny, so neither matches.
		assertFalse(compare(acl("10.1.1.1", CISCO), log("10.1.1.2", logContent),
				log("10.1.1.1", "access-list inside extended deny tcp host 10.0.0.1 host 10.0.0.2 eq 80")));

		OptLog otherOperator = log("10.1.1.1", logContent);
		otherOperator.setOperator("guest");
		assertFalse(compare(acl("10.1.1.1", CISCO), otherOperator));

		OptLog otherTime = log("10.1.1.1", logContent);
		otherTime.setOperateTime("2013-09-10T19:23:13");
		assertFalse(compare(acl("10.1.1.1", CISCO), otherTime));
	}

	@Test
	public void huaweiDropsAclPrefixAndPortValueButNeedsSameNumberOfHosts() {
		String logContent = "rule 5 permit tcp source 10.0.0.1 0 destination 10.0.0.2 0 destination-port eq www";
		// Only the ACL side carries the acl-number prefix and comma, and the match is still
		// expected to hold.
		assertTrue(compare(acl("10.1.1.1", "acl 3001," + HUAWEI), log("10.1.1.1", logContent)));
		assertTrue(compare(acl("10.1.1.1", " acl 3001, " + HUAWEI), log("10.1.1.1", " " + logContent)));

		// An extra identical log for a second device ip turns the result false.
		assertFalse(compare(acl("10.1.1.1", "acl 3001," + HUAWEI), log("10.1.1.1", logContent),
				log("10.1.1.2", logContent)));
	}

	@Test
	public void juniperNeedsOneLogPerCommandInAnyOrderWithAbbreviations() {
		// Three comma-joined set commands for one policy, each expected to be matched by its own
		// log, given here out of order.
		AclInfo acl = acl("10.1.1.1", JUNIPER + "match source-address A," + JUNIPER + "match destination-address B,"
				+ JUNIPER + "then permit");
		OptLog permit = log("10.1.1.1", "set sec pol from trust to untrust pol 2 t p");
		// Keywords are abbreviated, and this log's ip carries a port suffix that must still count
		// as the same device.
		OptLog source = log("10.1.1.1:22", "set sec pol from-zone trust to-zone untrust policy 2 m s A");
		OptLog destination = log("10.1.1.1", "set security policies from-zone trust to-zone untrust policy 2 match d B");
		assertTrue(compare(acl, permit, source, destination));

		String deletePolicy = "delete security policies from-zone trust to-zone untrust policy 2";
		assertTrue(compare(acl("10.1.1.1", deletePolicy), log("10.1.1.1", " " + deletePolicy + " ")));

		acl = acl("10.1.1.1", JUNIPER + "match source-address A," + JUNIPER + "then permit");
		// Only one of the two commands has a log, so the result is false.
		assertFalse(compare(acl, log("10.1.1.1", JUNIPER + "then permit")));
	}

	@Test
	public void blankFieldOrUnknownLineOnEitherSideGivesFalse() {
		// Blanks ip, content, operator and time in turn, first on the ACL and then on the log.
		for (int field = 0; field < 4; field++) {
			AclInfo acl = acl("10.1.1.1", CISCO);
			OptLog log = log("10.1.1.1", CISCO);
			String[] values = { "10.1.1.1", CISCO, "admin", TIME };
			values[field] = " ";
			acl.setIp(values[0]);
			acl.setAclContent(values[1]);
			acl.setOperator(values[2]);
			acl.setOperateTime(values[3]);
			assertFalse("acl field " + field, compare(acl, log));

			acl = acl("10.1.1.1", CISCO);
			log.setIp(values[0]);
			log.setOptContent(values[1]);
			log.setOperator(values[2]);
			log.setOperateTime(values[3]);
			assertFalse("log field " + field, compare(acl, log));
		}

		// A line of an unknown form makes the result false on either side, even when another log
		// matches.
		assertFalse(compare(acl("10.1.1.1", "permit ip any any"), log("10.1.1.1", CISCO)));
		assertFalse(compare(acl("10.1.1.1", CISCO), log("10.1.1.1", CISCO), log("10.1.1.1", "permit ip any any")));
	}
}
