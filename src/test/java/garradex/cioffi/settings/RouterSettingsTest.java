/*
 * Tests the router settings screens under Robolectric against TerminalStandIn, with admin left
 * unrestricted so the admin menu opens without a password. Setup resets the terminal, launches the
 * UI, waits for the restrictions to load and opens the router overview from the admin menu. Most
 * tests edit one screen, press Done, answer the restart dialog, await the overview again and check
 * the terminal's values through ui.get; others check that invalid input is refused and nothing is
 * sent. The helpers type key by key through input filters, wait for list rows to be laid out,
 * swipe rows through the list's ItemTouchHelper callback, and leave and return to a screen before
 * deleting its only rule.
 */
package garradex.cioffi.settings;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.GetFirewallSettingsResponse;
import beam.cioffiapilib.api.GetPortForwardingSettingsResponse;
import beam.cioffiapilib.events.GetDMZSettingsResponseEvent;
import beam.cioffiapilib.events.GetIPConfigSettingsResponseEvent;
import beam.cioffiapilib.events.GetInboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.GetMacFilterSettingsResponseEvent;
import beam.cioffiapilib.events.GetOutboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.GetPortForwardingSettingsResponseEvent;
import beam.cioffiapilib.events.GetQOSSettingsResponseEvent;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.settings.admin.AdminSettingsFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterDMZFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterIPConfigurationFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterInboundFirewallFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterMACFilteringFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterOutboundFirewallFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterParentFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterPortForwardingFragment;
import garradex.cioffi.settings.admin.router.AdminSettingsRouterQoSFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The router overview and its screens (jobs 47-53), from the admin menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RouterSettingsTest {
    /**
     * Handle on the launched settings activity; null if setup failed before launch.
     */
    private SettingsUi ui;

    @Before
    public void openRouter() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        ui = SettingsUi.launch();
        // Here the wait is for admin not restricted, so the admin row below opens its menu
        // directly.
        SettingsUi.waitUntil("the admin restriction from the terminal", () -> CioffiStatus.getAccessRestrictionsResponse() != null
                && !CioffiStatus.getAccessRestrictionsResponse().admin.restricted);
        ui.open(R.id.llSettingAdmin, AdminSettingsFragment.class);
        // The overview counts as loaded when a MAC filter response arrives, which is the last of
        // its answers.
        ui.open(R.id.llAdminSettingRouter, AdminSettingsRouterParentFragment.class, GetMacFilterSettingsResponseEvent.class);
    }

    @After
    public void stop() {
        if (ui != null)
            ui.start.stop();
    }

    @Test
    public void overviewLabelsFollowTheTerminal() throws Exception {
        TerminalStandIn.command("set qos {\"enabled\":true}");
        TerminalStandIn.command("set dmz {\"enabled\":true}");
        TerminalStandIn.command("set portforwarding {\"enabled\":true}");
        TerminalStandIn.command("set macfiltering {\"state\":1}");
        TerminalStandIn.command("set inboundfirewall {\"state\":2}");
        TerminalStandIn.command("set outboundfirewall {\"state\":1}");
        // the stand-in takes its commands in order: once the last one shows, all are set
        for (int i = 0; ui.get(111, GetOutboundFirewallSettingsResponseEvent.class).getOutboundFirewallSettingsResponse.firewall.state != 1; i++)
            assertTrue("the stand-in's settings", i < 40);
        // A pause and resume is what makes the overview show the new terminal values, which the
        // wait below polls for.
        ui.start.activityController.pause().resume();
        String on = ui.activity().getString(R.string.settings_general_enabled);
        String allow = ui.activity().getString(R.string.settings_general_allow);
        String block = ui.activity().getString(R.string.settings_general_block);
        // Enabled flags show the enabled string. A filter or firewall state of 1 shows allow and 2
        // shows block: MAC 1 gives allow, inbound 2 gives block, outbound 1 gives allow.
        SettingsUi.waitUntil("the labels", () -> label(R.id.tvQoSValue).equals(on) && label(R.id.tvDMZValue).equals(on)
                && label(R.id.tvPortForwardingValue).equals(on) && label(R.id.tvMACFilteringValue).equals(allow)
                && label(R.id.tvInboundFirewallValue).equals(block) && label(R.id.tvOutboundFirewallValue).equals(allow));
    }

    @Test
    public void ipConfigurationIsSet() throws Exception {
        // This screen opens from its text row, not from a row layout as the other router screens
        // do.
        ui.open(R.id.tvIPConfiguration, AdminSettingsRouterIPConfigurationFragment.class, GetIPConfigSettingsResponseEvent.class);
        type(ui.view(R.id.etIPAddress), "192.168.5.1");
        type(ui.view(R.id.etSubnetMask), "255.255.0.0");
        ui.done();

        // No restart dialog follows Done here, unlike the QoS, DMZ, port forwarding, MAC and
        // firewall screens.
        ui.await(AdminSettingsRouterParentFragment.class);
        beam.cioffiapilib.api.GetIPConfigSettingsResponse.ipconfig ipconfig = ui.get(115, GetIPConfigSettingsResponseEvent.class).getIPConfigSettingsResponse.ipconfig;
        assertEquals("192.168.5.1", ipconfig.ipaddress);
        assertEquals("255.255.0.0", ipconfig.subnetmask);
    }

    @Test
    public void invalidIpAndMacAddressesAreRefused() throws Exception {
        ui.open(R.id.tvIPConfiguration, AdminSettingsRouterIPConfigurationFragment.class, GetIPConfigSettingsResponseEvent.class);
        EditText ip = ui.view(R.id.etIPAddress);
        // the field's filter takes no part above 255
        type(ip, "10.0.300");
        // Typed key by key, "10.0.300" loses only its last 0, since 300 is over 255, and leaves
        // "10.0.30".
        assertEquals("10.0.30", ip.getText().toString());
        // Done with the incomplete address sets the field's error and keeps the screen open.
        ui.done();
        assertEquals(ui.activity().getString(R.string.settings_error_invalid_ipaddress), ((TextInputLayout) ui.view(R.id.tiIPAddress)).getError().toString());
        assertTrue(ui.screen() instanceof AdminSettingsRouterIPConfigurationFragment);
        ui.back();
        // Leaving with unsent edits asks first; Discard returns to the overview, and the terminal
        // keeps 192.168.1.1.
        SettingsUi.clickInDialog(R.id.btnDiscard);
        ui.await(AdminSettingsRouterParentFragment.class);
        assertEquals("192.168.1.1", ui.get(115, GetIPConfigSettingsResponseEvent.class).getIPConfigSettingsResponse.ipconfig.ipaddress);

        ui.open(R.id.rlMacFiltering, AdminSettingsRouterMACFilteringFragment.class, GetMacFilterSettingsResponseEvent.class);
        ui.click(R.id.fabMacFilterAdd);
        TextInputLayout mac = SettingsUi.latestDialog().findViewById(R.id.tiMacAddress);
        type(mac.getEditText(), "00:1a:2b:zz");
        // "00:1a:2b:zz" becomes "00:1A:2B:": letters are upper-cased, and z, not being
        // hexadecimal, is dropped.
        assertEquals("00:1A:2B:", mac.getEditText().getText().toString());
        SettingsUi.clickInDialog(R.id.btnOK);
        assertEquals(ui.activity().getString(R.string.settings_error_invalid_mac_address), mac.getError().toString());
        // A refused address leaves the list empty.
        assertEquals(0, ((RecyclerView) ui.view(R.id.rvMacFilters)).getAdapter().getItemCount());
    }

    @Test
    public void qosAndDmzAreSetAndTheTerminalRestarts() throws Exception {
        ui.open(R.id.rlQoS, AdminSettingsRouterQoSFragment.class, GetQOSSettingsResponseEvent.class);
        // One click turns QoS on, and the ports typed below form the RTP range sent.
        ui.click(R.id.llQoSEnabled);
        type(ui.view(R.id.etRTPPortFrom), "6000");
        type(ui.view(R.id.etRTPPortTo), "6010");
        ui.done();
        // Restart Later sends the settings without a restart and returns to the overview.
        SettingsUi.clickInDialog(R.id.btnRestartLater);
        ui.await(AdminSettingsRouterParentFragment.class);
        beam.cioffiapilib.api.GetQOSSettingsResponse.qos qos = ui.get(127, GetQOSSettingsResponseEvent.class).getQOSSettingsResponse.qos;
        assertTrue(qos.enabled);
        assertEquals(6000, qos.fromPort);
        assertEquals(6010, qos.toPort);

        // Restarts already in the terminal's log are counted, so the check below can look for
        // exactly one more.
        int restarts = SettingsUi.count(ui.terminalLog(), "restart requested");
        ui.open(R.id.rlDMZ, AdminSettingsRouterDMZFragment.class, GetDMZSettingsResponseEvent.class);
        ui.click(R.id.llDMZEnabled);
        type(ui.view(R.id.etDMZIPAddress), "192.168.1.50");
        ui.done();
        // Restart Now should add exactly one restart request to the log, which the wait below
        // checks.
        SettingsUi.clickInDialog(R.id.btnRestartNow);
        ui.await(AdminSettingsRouterParentFragment.class);
        beam.cioffiapilib.api.GetDMZSettingsResponse.dmz dmz = ui.get(135, GetDMZSettingsResponseEvent.class).getDMZSettingsResponse.dmz;
        assertTrue(dmz.enabled);
        assertEquals("192.168.1.50", dmz.ipaddress);
        SettingsUi.waitUntil("the restart in the terminal's log", () -> SettingsUi.count(ui.terminalLog(), "restart requested") == restarts + 1);
    }

    @Test
    public void qosPortsTakeFiveDigitsAndTheRangeMustRunUpwards() throws Exception {
        ui.open(R.id.rlQoS, AdminSettingsRouterQoSFragment.class, GetQOSSettingsResponseEvent.class);
        EditText from = ui.view(R.id.etRTPPortFrom);
        type(from, "9999999999");
        // Ten digits typed leave "99999": the field takes at most five.
        assertEquals("99999", from.getText().toString());
        type(from, "6010");
        // From 6010 to 6000 runs downwards, so Done sets the range error on the From field, stays
        // on the screen and sends nothing; the terminal keeps 5060.
        type(ui.view(R.id.etRTPPortTo), "6000");
        ui.done();

        assertEquals(ui.activity().getString(R.string.settings_error_port_range), ((TextInputLayout) ui.view(R.id.tiRTPPortFrom)).getError().toString());
        assertTrue(ui.screen() instanceof AdminSettingsRouterQoSFragment);
        assertEquals(5060, ui.get(127, GetQOSSettingsResponseEvent.class).getQOSSettingsResponse.qos.fromPort);
    }

    @Test
    public void portForwardingRulesAreAddedEditedAndDeleted() throws Exception {
        ui.open(R.id.rlPortForwarding, AdminSettingsRouterPortForwardingFragment.class, GetPortForwardingSettingsResponseEvent.class);
        RecyclerView rules = ui.view(R.id.rvPortForwardingRules);
        // the terminal has 192.168.1.20 8080 -> 8080
        row(rules, 0);
        addPortForwarding("192.168.1.30", "2222", "22");
        addPortForwarding("192.168.1.31", "3333", "33");
        // The list is then .20 at 0, .30 at 1 and .31 at 2. Row 0's destination port becomes 8081,
        // and the swipe at 2 removes .31, which leaves the two entries checked below.
        row(rules, 0).performClick();
        SettingsUi.idle();
        type(((TextInputLayout) SettingsUi.latestDialog().findViewById(R.id.tiDestPort)).getEditText(), "8081");
        SettingsUi.clickInDialog(R.id.btnOK);
        swipe(rules, 2);
        ui.done();
        SettingsUi.clickInDialog(R.id.btnRestartLater);

        ui.await(AdminSettingsRouterParentFragment.class);
        GetPortForwardingSettingsResponse.entries[] entries = ui.get(131, GetPortForwardingSettingsResponseEvent.class).getPortForwardingSettingsResponse.portforwarding.entries;
        assertEquals(2, entries.length);
        assertEquals("192.168.1.20", entries[0].ipaddress);
        assertEquals(8081, entries[0].toport);
        assertEquals("192.168.1.30", entries[1].ipaddress);
        assertEquals(2222, entries[1].fromport);
        assertEquals(22, entries[1].toport);
    }

    @Test
    public void macFilteringAllowsTheAddedAddress() throws Exception {
        ui.open(R.id.rlMacFiltering, AdminSettingsRouterMACFilteringFragment.class, GetMacFilterSettingsResponseEvent.class);
        // Choosing allow is sent as state 1.
        ui.click(R.id.rgMacFilteringAllow);
        ui.click(R.id.fabMacFilterAdd);
        // Typed in lower case, the address is kept and sent in upper case.
        type(((TextInputLayout) SettingsUi.latestDialog().findViewById(R.id.tiMacAddress)).getEditText(), "00:1a:2b:3c:4d:5e");
        SettingsUi.clickInDialog(R.id.btnOK);
        ui.done();
        SettingsUi.clickInDialog(R.id.btnRestartLater);

        ui.await(AdminSettingsRouterParentFragment.class);
        beam.cioffiapilib.api.GetMacFilterSettingsResponse.macfiltering filter = ui.get(123, GetMacFilterSettingsResponseEvent.class).getMacFilterSettingsResponse.macfiltering;
        assertEquals(1, filter.state);
        assertEquals(1, filter.entries.length);
        assertEquals("00:1A:2B:3C:4D:5E", filter.entries[0].macaddress);
    }

    @Test
    public void aNewFirewallRuleStartsOnASingleAddressAndPort() throws Exception {
        ui.open(R.id.rlInboundFirewall, AdminSettingsRouterInboundFirewallFragment.class, GetInboundFirewallSettingsResponseEvent.class);
        ui.click(R.id.fabFirewallRuleAdd);
        android.app.Dialog dialog = SettingsUi.latestDialog();
        // A new rule starts on a single port, with the range fields hidden.
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.llFirewallPortRange).getVisibility());
        SettingsUi.clickInDialog(R.id.btnOK);
        // OK with the fields empty sets both errors, keeps the dialog open and adds no row.
        assertEquals(ui.activity().getString(R.string.settings_error_invalid_ipaddress), ((TextInputLayout) dialog.findViewById(R.id.tiFirewallRuleIPAddress)).getError().toString());
        assertEquals(ui.activity().getString(R.string.settings_error_invalid_port), ((TextInputLayout) dialog.findViewById(R.id.tiPort)).getError().toString());
        assertEquals(0, ((RecyclerView) ui.view(R.id.rvFirewallInboundRules)).getAdapter().getItemCount());
    }

    @Test
    public void rulesShowOnceAfterLeavingTheAppAndTheTitleStaysAfterADelete() throws Exception {
        // After these two commands, each of the four screens lists exactly one rule: port
        // forwarding and outbound firewall already have one after the reset.
        TerminalStandIn.command("set macfiltering {\"entries\":[{\"macaddress\":\"00:1A:2B:3C:4D:5E\"}]}");
        TerminalStandIn.command("set inboundfirewall {\"entries\":[{\"ipaddress\":\"10.0.0.5\",\"porttype\":0,\"fromport\":443,\"toport\":443,\"protocol\":0}]}");
        returnAndDelete(R.id.rlPortForwarding, AdminSettingsRouterPortForwardingFragment.class, GetPortForwardingSettingsResponseEvent.class, R.id.rvPortForwardingRules, R.string.settings_title_portforwarding);
        returnAndDelete(R.id.rlMacFiltering, AdminSettingsRouterMACFilteringFragment.class, GetMacFilterSettingsResponseEvent.class, R.id.rvMacFilters, R.string.routersettings_section_mac_filtering);
        returnAndDelete(R.id.rlInboundFirewall, AdminSettingsRouterInboundFirewallFragment.class, GetInboundFirewallSettingsResponseEvent.class, R.id.rvFirewallInboundRules, R.string.router_title_inbound_firewall);
        returnAndDelete(R.id.rlOutboundFirewall, AdminSettingsRouterOutboundFirewallFragment.class, GetOutboundFirewallSettingsResponseEvent.class, R.id.rvFirewallOutboundRules, R.string.router_title_outbound_firewall);
    }

    @Test
    public void inboundAndOutboundFirewallRulesAreAddedEditedAndDeleted() throws Exception {
        ui.open(R.id.rlInboundFirewall, AdminSettingsRouterInboundFirewallFragment.class, GetInboundFirewallSettingsResponseEvent.class);
        addFirewallRule("10.0.0.5", "443");
        addFirewallRule("10.0.0.6", "22");
        RecyclerView inbound = ui.view(R.id.rvFirewallInboundRules);
        // Row 0 is .5:443, and its port becomes 8443. The swipe at 1 then removes .6, so a single
        // rule remains.
        row(inbound, 0).performClick();
        SettingsUi.idle();
        type(((TextInputLayout) SettingsUi.latestDialog().findViewById(R.id.tiPort)).getEditText(), "8443");
        SettingsUi.clickInDialog(R.id.btnOK);
        swipe(inbound, 1);
        ui.done();
        SettingsUi.clickInDialog(R.id.btnRestartLater);
        ui.await(AdminSettingsRouterParentFragment.class);
        GetFirewallSettingsResponse.entries[] in = ui.get(119, GetInboundFirewallSettingsResponseEvent.class).getInboundFirewallSettingsResponse.firewall.entries;
        assertEquals(1, in.length);
        assertEquals("10.0.0.5", in[0].ipaddress);
        assertEquals(8443, in[0].fromport);

        ui.open(R.id.rlOutboundFirewall, AdminSettingsRouterOutboundFirewallFragment.class, GetOutboundFirewallSettingsResponseEvent.class);
        // the terminal has 192.168.1.10 port 80
        RecyclerView outbound = ui.view(R.id.rvFirewallOutboundRules);
        // The terminal's own rule sits at 0, so the added .11 is at 1. It is edited to port 587,
        // and the swipe at 0 removes .10, which leaves only .11.
        row(outbound, 0);
        addFirewallRule("192.168.1.11", "25");
        row(outbound, 1).performClick();
        SettingsUi.idle();
        type(((TextInputLayout) SettingsUi.latestDialog().findViewById(R.id.tiPort)).getEditText(), "587");
        SettingsUi.clickInDialog(R.id.btnOK);
        swipe(outbound, 0);
        ui.done();
        SettingsUi.clickInDialog(R.id.btnRestartLater);
        ui.await(AdminSettingsRouterParentFragment.class);
        GetFirewallSettingsResponse.entries[] out = ui.get(111, GetOutboundFirewallSettingsResponseEvent.class).getOutboundFirewallSettingsResponse.firewall.entries;
        assertEquals(1, out.length);
        assertEquals("192.168.1.11", out[0].ipaddress);
        assertEquals(587, out[0].fromport);
    }

    /**
     * Fills the new rule's address, source and destination ports and confirms it; the list is sent
     * only by the screen's Done.
     */
    private void addPortForwarding(String ip, String from, String to) throws InterruptedException {
        ui.click(R.id.fabPortForwardRuleAdd);
        android.app.Dialog dialog = SettingsUi.latestDialog();
        type(((TextInputLayout) dialog.findViewById(R.id.tiIPAddress)).getEditText(), ip);
        type(((TextInputLayout) dialog.findViewById(R.id.tiSourcePort)).getEditText(), from);
        type(((TextInputLayout) dialog.findViewById(R.id.tiDestPort)).getEditText(), to);
        SettingsUi.clickInDialog(R.id.btnOK);
    }

    private void addFirewallRule(String ip, String port) throws InterruptedException {
        ui.click(R.id.fabFirewallRuleAdd);
        android.app.Dialog dialog = SettingsUi.latestDialog();
        // The single-address and single-port choices are made before typing, so the typed values
        // go into the single fields.
        dialog.findViewById(R.id.rgFirewallIPSingle).performClick();
        type(((TextInputLayout) dialog.findViewById(R.id.tiFirewallRuleIPAddress)).getEditText(), ip);
        dialog.findViewById(R.id.rgFirewallPortSingle).performClick();
        type(((TextInputLayout) dialog.findViewById(R.id.tiPort)).getEditText(), port);
        SettingsUi.clickInDialog(R.id.btnOK);
    }

    /** Leaves the app and comes back on the screen, which lists its one rule once; a toolbar delete then leaves its title. */
    private void returnAndDelete(int rowId, Class<? extends Fragment> screen, Class<?> loaded, int listId, int title) throws Exception {
        ui.open(rowId, screen, loaded);
        // Responses of the screen's own type are counted before leaving, so the wait below needs
        // one that arrives after the return.
        int before = ui.start.events.all(loaded).size();
        ui.start.activityController.pause().stop().restart().resume();
        ui.start.events.await(loaded, e -> ui.start.events.all(loaded).size() > before);
        SettingsUi.idle();
        RecyclerView list = ui.view(listId);
        // One row after the return means the reloaded rule was not added a second time.
        assertEquals(1, list.getAdapter().getItemCount());
        // A long click selects the row, and the toolbar's delete action removes it; the title must
        // then be the screen's own again.
        row(list, 0).performLongClick();
        ui.toolbar().getMenu().performIdentifierAction(R.id.action_delete, 0);
        SettingsUi.idle();
        assertEquals(ui.activity().getString(title), ui.toolbar().getTitle().toString());
        // MAC filter responses are counted before going back, because the overview's reload ends
        // with one.
        int asked = ui.start.events.all(GetMacFilterSettingsResponseEvent.class).size();
        ui.back();
        // The delete left an unsent change, so going back asks, and Discard returns to the
        // overview.
        SettingsUi.clickInDialog(R.id.btnDiscard);
        // the overview's answers (MAC filtering last) all come before the next screen asks
        ui.start.events.await(GetMacFilterSettingsResponseEvent.class, e -> ui.start.events.all(GetMacFilterSettingsResponseEvent.class).size() > asked);
        ui.await(AdminSettingsRouterParentFragment.class);
    }

    private String label(int id) {
        // Reads the text shown by a TextView on the current screen.
        return ((TextView) ui.view(id)).getText().toString();
    }

    /** Types into a field key by key, through its input filters. */
    private static void type(EditText field, String text) {
        // The field is focused and emptied first, so each call replaces what it held before.
        field.requestFocus();
        field.getText().clear();
        // Appending one character at a time runs the input filters on each key, so a filter can
        // drop a single key, as with the last 0 of "10.0.300".
        for (char c : text.toCharArray())
            field.getText().append(String.valueOf(c));
    }

    private static android.view.View row(RecyclerView list, int position) throws InterruptedException {
        // Rows appear only after layout, so this waits until the position has a view holder, then
        // returns its row view.
        SettingsUi.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes a row away: the list's own ItemTouchHelper gets the swipe of that row. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        // The holder is read here only for the failure message.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper keeps its callback in the private field mCallback, read here by
                // reflection so the swipe can be called directly.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                // This waits for the row to be laid out, so that the holder passed to onSwiped
                // exists.
                row(list, position);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
                // Idling lets the list remove the row before the test goes on.
                SettingsUi.idle();
                return;
            }
        }
        // Reached only when no item decoration on the list is an ItemTouchHelper.
        throw new AssertionError("no ItemTouchHelper on the list" + holder);
    }

    @Test
    public void firewallRulesForAllAddressesAreSet() throws Exception {
        ui.open(R.id.rlInboundFirewall, AdminSettingsRouterInboundFirewallFragment.class, GetInboundFirewallSettingsResponseEvent.class);
        addFirewallRuleForAll();
        // The inbound list is empty after the reset, so the new rule is entry 0, and an
        // all-addresses rule is sent as "*".
        assertEquals("*", ui.get(119, GetInboundFirewallSettingsResponseEvent.class).getInboundFirewallSettingsResponse.firewall.entries[0].ipaddress);
        ui.open(R.id.rlOutboundFirewall, AdminSettingsRouterOutboundFirewallFragment.class, GetOutboundFirewallSettingsResponseEvent.class);
        addFirewallRuleForAll();
        // Outbound already holds the terminal's rule at 0, so the new one is entry 1.
        assertEquals("*", ui.get(111, GetOutboundFirewallSettingsResponseEvent.class).getOutboundFirewallSettingsResponse.firewall.entries[1].ipaddress);
    }

    /** Adds a rule for all addresses and ports, sends the list and leaves the restart for later. */
    private void addFirewallRuleForAll() throws InterruptedException {
        // Includes Done, Restart Later and awaiting the overview, so the caller can query the
        // terminal right after.
        ui.click(R.id.fabFirewallRuleAdd);
        SettingsUi.latestDialog().findViewById(R.id.rgFirewallIPAll).performClick();
        SettingsUi.latestDialog().findViewById(R.id.rgFirewallPortAll).performClick();
        SettingsUi.clickInDialog(R.id.btnOK);
        ui.done();
        SettingsUi.clickInDialog(R.id.btnRestartLater);
        ui.await(AdminSettingsRouterParentFragment.class);
    }
}
