/*
 * Tests of the clubs lobby, the notification inbox and push on this device, all driven through
 * Driver against AppHost's server. Several tests take their sign-in and setup from
 * EconomyJobsTest's helpers. The lobby picks up server-side changes only by polling, so tests
 * advance the clock with app.wait before expecting them. Push is checked by starting
 * NativeMessagingService with a message intent and reading the notification it posts from the
 * shadow NotificationManager.
 */
package app.club;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galronor.app.NativeMessagingService;

import host.AppHost;
import host.Driver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The clubs lobby (LobbyView), the notification inbox and push on this device. */
@RunWith(RobolectricTestRunner.class)
public class LobbyJobsTest {
    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    /**
     * Fetches the signed-in user's notifications. The tests read its "unread" count and its
     * "preferences".
     */
    static JSONObject inbox(Driver app) throws Exception {
        return Driver.call(app.token(), "/notifications");
    }

    @Test
    public void lobbyShowsWalletAnnouncementAndFollowsTheClubDirectoryByPolling() throws Exception {
        Driver app = Driver.start();
        // The announcement is queued before registering, so the lobby's first load already carries
        // it.
        AppHost.server.announcements.add("Torneio de sábado às 20h");
        app.register("Ana", "ana@example.com", "senha-segura-1");
        app.expect("Torneio de sábado às 20h").expect("Sua próxima mesa começa aqui").find("Diamantes: 20.");
        String bia = Driver.account("Bia", "bia@example.com");
        String club = Driver.call(bia, "/clubs/create", "name", "Clube da Bia").getString("clubID");
        // A club created on the server is not on screen yet. It appears only after the five-second
        // wait lets a poll run.
        assertFalse(app.shows("SOLICITAR ENTRADA"));
        app.wait(5_000).expect("SOLICITAR ENTRADA").tap("Solicitar entrada");
        app.expect("Enviar solicitação para Clube da Bia?").tap("Solicitar");
        app.expect("Solicitação enviada. Aguarde a aprovação do clube.").tap("Entendi");
        app.expect("SOLICITAÇÃO ENVIADA").expect("Clube da Bia · Aguardando");
        // The join request reaches the club owner's member list under the requester's name.
        assertEquals("Ana", Driver.call(bia, "/members?clubID=" + club).getJSONArray("joinRequests").getJSONObject(0).getString("name"));
        app.tap("Criar clube").type("Nome do clube", "Clube da Ana").tap("Criar").expect("SEU CLUBE").tap("Entrar no clube");
        // screen is the activity's name for what is showing, and "club-detail" is the single
        // club's page.
        assertEquals("club-detail", app.activity.screen);
    }

    /** Native graphics: the bottom bar's wood is drawn opaque on every frame, not fainter from the second on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bottomBarDrawsItsWoodAlikeOnEveryFrame() throws Exception {
        Driver app = Driver.start();
        app.register("Ana", "ana@example.com", "senha-segura-1");
        WoodTableView bar = app.view(WoodTableView.class);
        // The same view is drawn twice in a row. A frame that leaves anything behind would make
        // the second pixel differ from the first.
        int first = woodPixel(bar), second = woodPixel(bar);
        // The top byte of an ARGB_8888 pixel is alpha, and 0xFF means fully opaque.
        assertEquals(0xFF, first >>> 24);
        // The values are compared as hex strings so a failure prints readable colours.
        assertEquals(Integer.toHexString(first), Integer.toHexString(second));
    }

    /** The colour that one frame of the bar leaves in the middle of its top bump. */
    private static int woodPixel(WoodTableView bar) {
        // A fresh bitmap for each call means every frame is drawn on a cleared surface.
        Bitmap frame = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(frame));
        // The sample point is the horizontal centre, 5 dp below the top edge.
        return frame.getPixel(bar.getWidth() / 2, UiBuilder.dp(bar.getContext(), 5));
    }

    @Test
    public void lobbyCarouselKeepsTheClubSwipedToWhenAPollRebuildsIt() throws Exception {
        Driver app = EconomyJobsTest.signedIn();
        String bia = Driver.account("Bia", "bia@example.com");
        Driver.call(bia, "/clubs/create", "name", "Clube da Bia");
        Driver.call(app.token(), "/clubs/create", "name", "Clube da Ana");
        // Two clubs in the directory give an indicator of "1/2". The league link is not offered on
        // the first entry.
        app.tap("Perfil").tap("Clubes").expect("1/2");
        assertFalse(app.shows("Liga  ›"));
        android.view.View indicator = app.find("1/2");
        android.view.ViewGroup content = (android.view.ViewGroup) indicator.getParent();
        // The sibling just before the indicator is the carousel's scroller. Scrolling it far past
        // its end lands on the last club.
        content.getChildAt(content.indexOfChild(indicator) - 1).scrollTo(10_000, 0);
        app.expect("2/2").expect("Liga  ›");
        Driver.call(bia, "/clubs/create", "name", "Outro da Bia");
        // The poll adds a third club and rebuilds the carousel, which still sits on the second
        // entry with its league link.
        app.wait(5_000).expect("2/3").expect("Liga  ›");
    }

    @Test
    public void inboxIsReadFilteredByPreferenceAndOpensTheClubANotificationNames() throws Exception {
        Driver app = EconomyJobsTest.signedIn();
        EconomyJobsTest.giveDiamonds(app, 5);
        // "●" marks unread notifications, and the diamond gift shows up as one of them.
        app.tap("Perfil").tap("Clubes").expect("●").tap("Notificações").expect("Você recebeu 5 diamantes do dono do clube.");
        app.tap("Marcar como lidas");
        // Marking the notifications read reaches the server, and the button then disappears.
        assertEquals(0, inbox(app).getInt("unread"));
        assertFalse(app.shows("Marcar como lidas"));
        // Turning off the "Clubes" switch and saving stores club notifications as off on the
        // server. Reopening shows the switch off.
        app.tap("Preferências de avisos").tap("Clubes").tap("Salvar preferências");
        assertFalse(inbox(app).getJSONObject("preferences").getBoolean("club"));
        app.tap("Preferências de avisos");
        assertFalse(((android.widget.Switch) app.find("Clubes")).isChecked());
        app.back().tap("Bem-vindo ao Clube da Bia");
        assertEquals("club-detail", app.activity.screen);
        app.expect("Clube da Bia");
    }

    @Test
    public void inboxOpensTheTableANotificationNames() throws Exception {
        Driver app = EconomyJobsTest.signedIn();
        String table = EconomyJobsTest.startTournament(app);
        // The notification for the first tournament stage opens that table, with its bots seated.
        app.tap("Notificações").tap("Sua mesa da fase 1 começou.");
        assertEquals("table", app.activity.screen);
        app.expect("Robô 1");
    }

    @Test
    public void pushIsTurnedOnOnceThePermissionIsGrantedAndOffForThisDevice() throws Exception {
        Driver app = EconomyJobsTest.signedIn();
        String[] permission = {Manifest.permission.POST_NOTIFICATIONS};
        app.tap("Notificações").tap("Ativar notificações neste aparelho");
        // The tap asks the system for POST_NOTIFICATIONS, as the shadow records.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The answer is delivered by hand, with the same request code for the denied answer and,
        // later, the granted one.
        app.activity.onRequestPermissionsResult(4074, permission, new int[]{PackageManager.PERMISSION_DENIED});
        app.settle().expect("Permissão não concedida.").tap("Entendi").expect("Ativar notificações neste aparelho");
        // The shadow grants the permission before the granted result arrives, so that a check of
        // the permission also passes.
        shadowOf(app.activity.getApplication()).grantPermissions(permission);
        app.activity.onRequestPermissionsResult(4074, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        app.settle().expect("Este aparelho está pronto para receber avisos do Galronor.").tap("Entendi");
        app.expect("Notificações neste aparelho: ativas").tap("Desativar neste aparelho");
        app.expect("Notificações desativadas neste aparelho.").tap("Entendi").expect("Ativar notificações neste aparelho");
        assertFalse(app.shows("Desativar neste aparelho"));
    }

    @Test
    public void aPushMessageIsShownAndItsNotificationOpensTheClubItNames() throws Exception {
        Driver app = EconomyJobsTest.signedIn();
        String club = EconomyJobsTest.giveDiamonds(app, 5);
        // Granting up front lets the enable tap go straight to its confirmation.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.tap("Notificações").tap("Ativar notificações neste aparelho").tap("Entendi");
        Intent message = new Intent().putExtra("title", "Clube da Bia").putExtra("text", "Mesa nova aberta.").putExtra("clubID", club);
        // create() followed by startCommand(flags 0, startId 1) hands the message intent to the
        // service as a delivered message.
        Robolectric.buildService(NativeMessagingService.class, message).create().startCommand(0, 1);
        Notification shown = shadowOf(app.activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Mesa nova aberta.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The tap on the notification is simulated by passing its PendingIntent's saved intent to
        // onNewIntent. settle() then runs the navigation it queues.
        app.activity.onNewIntent(shadowOf(shown.contentIntent).getSavedIntent());
        app.settle();
        assertEquals("club-detail", app.activity.screen);
        app.expect("Clube da Bia");
    }
}
