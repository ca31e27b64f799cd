/*
 * Drives the club screen as its owner. openOwnClub creates the club in the app and fills the
 * shared fields. member, club and choose use those fields: member adds players approved through
 * the server, club finds the club on the server, and choose picks spinner options in the dialog on
 * top. Each test taps an admin, data or chat job in the app, then checks the result through server
 * calls made with the owner's or the members' tokens. pickPhoto answers the app's document picker
 * with a file and waits until the cover can be saved.
 */
package app.club;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import host.AppHost;
import host.Driver;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club screen's data and admin jobs, club chat and personal notices, tapped through as the owner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubAdminJobsTest {
    static final String PASSWORD = "senha-segura-1";
    /**
     * Filled by openOwnClub; member and club depend on clubID, code and owner, so each test calls
     * openOwnClub first.
     */
    Driver app;
    String owner, clubID, code;

    @After
    public void stopServer() {
        AppHost.server.stop();
    }

    /** Owner registers in the app, creates "Clube Rio" there and opens its screen. */
    void openOwnClub() throws Exception {
        app = Driver.start();
        app.register("Olga", "olga@example.com", PASSWORD);
        app.tap("Mais opções do lobby").tap("Criar clube").type("Nome do clube", "Clube Rio").tap("Criar");
        // A separate server sign-in gives the test its own token for the owner, apart from the
        // app's session.
        owner = Driver.signIn("olga@example.com", PASSWORD);
        // The owner has just created this one club, so it is the first in the lobby list.
        JSONObject club = Driver.call(owner, "/lobby").getJSONArray("clubs").getJSONObject(0);
        clubID = club.getString("id");
        code = club.getString("code");
        app.tap("Clube Rio").expect("RESERVA DO CLUBE");
    }

    /** A player registered through the server's endpoints whose join request the owner approved; its token. */
    String member(String name, String email) throws Exception {
        String token = Driver.account(name, email);
        Driver.call(token, "/clubs/join", "code", code);
        // Taking the first join request works because each member is approved before the next one
        // joins, so only one request is ever pending.
        String request = Driver.call(owner, "/members?clubID=" + clubID).getJSONArray("joinRequests").getJSONObject(0).getString("id");
        Driver.call(owner, "/clubs/requests/review", "clubID", clubID, "joinRequestID", request, "decision", "approve");
        return token;
    }

    /** Picks the option of the spinner (in the dialog on top) that lists it. */
    void choose(String option) {
        // Looks from the newest dialog back to the oldest, so the dialog on top wins; spinnerWith
        // selects the option as it searches, so finding it means it is already chosen.
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && spinnerWith(dialogs.get(i).getWindow().getDecorView(), option) != null) return;
        }
        throw new AssertionError("no spinner offers " + option);
    }

    /**
     * Depth-first search of the view tree, returning the first spinner that has an item containing
     * the text and selecting that item.
     */
    static Spinner spinnerWith(View view, String option) {
        // Matching is by substring, so "Bia" would also select an item such as "Bianca" if that
        // came first.
        if (view instanceof Spinner spinner)
            for (int i = 0; i < spinner.getCount(); i++)
                if (String.valueOf(spinner.getItemAtPosition(i)).contains(option)) {
                    spinner.setSelection(i);
                    return spinner;
                }
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) {
                Spinner found = spinnerWith(group.getChildAt(i), option);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Returns null when the lobby no longer lists the club, which the archive test relies on.
     */
    JSONObject club(String token) throws Exception {
        JSONArray clubs = Driver.call(token, "/lobby").getJSONArray("clubs");
        for (int i = 0; i < clubs.length(); i++) if (clubs.getJSONObject(i).getString("id").equals(clubID)) return clubs.getJSONObject(i);
        return null;
    }

    @Test
    public void dataTabShowsTheFeesAndTheActivity() throws Exception {
        openOwnClub();
        // Bia and Caio get 1.000 energy each from the reserve (fee 50 each) and play a hand at a 10 % table;
        // both stand up, so their seats play on by themselves until the hand ends.
        AppHost.server.botDelayMs = 0;
        // A 10 % rake table at stake 100; its rake is what the data tab later reports.
        String room = Driver.call(owner, "/rooms/create", "clubID", clubID, "name", "Mesa Um", "rakePercent", 10, "proximityRestricted", false,
                "autoRenew", false, "roomRentalAccepted", 1, "stake", 100, "passMode", "normal").getString("code");
        String[] players = {member("Bia", "bia@example.com"), member("Caio", "caio@example.com")};
        for (int seat = 0; seat < 2; seat++) {
            // Two transfers with a fee of 50 each add up to the "100 energia" of movement fees
            // shown on the data tab.
            Driver.call(owner, "/clubs/transfer", "clubID", clubID, "amount", 100000, "transferFeeAccepted", 5, "memberID", Driver.call(players[seat], "/lobby").getJSONObject("user").getString("id"));
            Driver.call(players[seat], "/rooms/sit", "code", room, "seat", seat, "buyIn", 10000, "fundingClubID", clubID);
        }
        Driver.call(players[0], "/rooms/start", "code", room);
        for (String player : players) Driver.call(player, "/rooms/leave", "code", room);
        long rake = 0;
        // Sleeps 50 ms after each try, at most 100 tries (about 5 s), until the server records any
        // rake.
        for (int i = 0; i < 100 && rake == 0; i++, Thread.sleep(50)) rake = Driver.call(owner, "/members?clubID=" + clubID).getLong("rakeTotal");
        assertTrue(rake > 0);
        // The expected text goes through UiBuilder.formatAmount, so it follows the app's own
        // number format for the server's rake.
        app.tap("Dados").expect("Taxas das mesas").expect(UiBuilder.formatAmount(rake) + " energia").expect("Taxas de movimentação").expect("100 energia");
        app.tap("Atividade").expect("Atividade do clube").expect("Bia entrou no clube.");
    }

    @Test
    public void ownerSendsCreatorDiamondsToAMember() throws Exception {
        openOwnClub();
        String bia = member("Bia", "bia@example.com");
        // A fresh owner starts with 20 creator diamonds.
        app.tap("Admin").tap("Diamantes do criador").expect("Seu saldo").expect("20 diamantes");
        // Sending with no member chosen is refused; back closes that message so choose can pick
        // Bia.
        app.tap("Enviar meus diamantes").expect("Selecione um membro para receber diamantes.").back();
        choose("Bia");
        // 21 is one more than the 20 owned, so the send is refused.
        app.tap("Enviar meus diamantes").type("Quantidade de diamantes", "21").tap("Continuar").expect("Diamantes insuficientes na sua carteira.");
        app.back().type("Quantidade de diamantes", "5").tap("Continuar").expect("5 diamantes para Bia.").tap("Confirmar");
        // Bia gets the 5 on top of her own 20, making 25, and the owner keeps 20 − 5 = 15.
        assertEquals(25, Driver.call(bia, "/economy").getInt("diamonds"));
        assertEquals(15, club(owner).getInt("diamonds"));
        app.expect("15 na sua carteira");
    }

    @Test
    public void clubLevelIsRefusedWithoutDiamondsAndBoughtWithThem() throws Exception {
        openOwnClub();
        // Level 2 is refused while the owner holds only the starting diamonds.
        app.tap("Classificação e nível do clube").expect("Nível 1").tap("Nível 2").tap("Ativar").expect("Diamantes insuficientes.");
        app.back().back();
        // The owner joins each giver's club because the send is made inside that club to a member
        // ID.
        for (String name : new String[]{"Caio", "Duda"}) {
            String giver = Driver.account(name, name.toLowerCase() + "@example.com");
            Driver.call(giver, "/clubs/create", "name", "Clube " + name);
            JSONObject theirs = Driver.call(giver, "/lobby").getJSONArray("clubs").getJSONObject(0);
            Driver.call(owner, "/clubs/join", "code", theirs.getString("code"));
            String request = Driver.call(giver, "/members?clubID=" + theirs.getString("id")).getJSONArray("joinRequests").getJSONObject(0).getString("id");
            Driver.call(giver, "/clubs/requests/review", "clubID", theirs.getString("id"), "joinRequestID", request, "decision", "approve");
            // 20 diamonds from each of the two givers plus the owner's 20 make 60, and 10 remain
            // after activation, so level 2 took 50.
            Driver.call(giver, "/clubs/diamonds/send", "clubID", theirs.getString("id"), "amount", 20, "memberID", Driver.call(owner, "/lobby").getJSONObject("user").getString("id"));
        }
        app.tap("Classificação e nível do clube").tap("Nível 2").tap("Ativar").expect("NÍVEL 2");
        assertEquals(2, club(owner).getJSONObject("level").getInt("level"));
        assertEquals(10, club(owner).getInt("diamonds"));
    }

    @Test
    public void ownerRenamesTheClub() throws Exception {
        openOwnClub();
        // "X" has one character, outside the 2 to 40 range.
        app.tap("Admin").tap("Nome do clube").type("Nome do clube", "X").tap("Salvar nome").expect("O nome do clube precisa ter de 2 a 40 caracteres.");
        app.back().type("Nome do clube", "Clube Negro").tap("Salvar nome");
        app.expect("Clube Negro");
        assertEquals("Clube Negro", club(owner).getString("name"));
    }

    @Test
    public void ownerSavesTheAppearanceAndTheCoverArt() throws Exception {
        openOwnClub();
        app.tap("Admin").tap("Capa do clube").expect("Capa de Clube Rio");
        // Both spinners are in the cover dialog; the labels "Ônix" and "Violeta" are saved as
        // finish "obsidian" and accent "violet".
        choose("Ônix");
        choose("Violeta");
        app.tap("Salvar casa e iluminação").tap("Salvar");
        JSONObject appearance = club(owner).getJSONObject("appearance");
        assertEquals("obsidian", appearance.getString("finish"));
        assertEquals("violet", appearance.getString("accentID"));
        // Choosing the "Imperial" art and confirming stores a cover of kind "art" with style
        // "imperial".
        app.tap("Admin").tap("Capa do clube").tap("Imperial").tap("Salvar capa").tap("Salvar").expect("Capa atualizada.");
        JSONObject cover = club(owner).getJSONObject("cover");
        assertEquals("art", cover.getString("kind"));
        assertEquals("imperial", cover.getString("style"));
    }

    @Test
    public void ownerPicksAPhotoAndSavesItAsTheCover() throws Exception {
        openOwnClub();
        app.tap("Admin").tap("Capa do clube").tap("Escolher foto");
        // A text file is offered first to check that a file which cannot be read as an image is
        // refused.
        File text = new File(app.activity.getCacheDir(), "nota.txt");
        java.nio.file.Files.writeString(text.toPath(), "não é uma foto");
        pickPhoto(text).expect("Não foi possível usar esta imagem. Escolha outra foto.").back();
        File photo = new File(app.activity.getCacheDir(), "capa.jpg");
        // The photo is 64×48, so the stored width and the height on screen can be checked against
        // those sizes.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 30, 20);
        ImageIO.write(image, "jpg", photo);
        app.tap("Escolher foto");
        pickPhoto(photo).tap("Salvar capa").expect("Enviar esta foto para análise").tap("Salvar").expect("Capa atualizada.");
        JSONObject cover = club(owner).getJSONObject("cover");
        assertEquals("photo", cover.getString("kind"));
        BufferedImage saved = ImageIO.read(Driver.open(owner, "/club-cover?clubID=" + clubID, null).getInputStream());
        // The image served back has the uploaded width of 64.
        assertEquals(64, saved.getWidth());
        app.back().tap("Mesas");
        ClubCoverView hero = app.view(ClubCoverView.class);
        // The cover view on the tables tab holds a bitmap with the photo's 48 px height.
        assertEquals(48, hero.cover.getHeight());
    }

    /** Answers the photo picker the app opened with this file, and waits until the uploader has read it. */
    Driver pickPhoto(File file) throws Exception {
        // Takes the activity the app started for a result and checks that it is a document picker
        // before answering it.
        ShadowActivity.IntentForResult pick = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Replies RESULT_OK with a file URI, as a picker would when the user chooses a file.
        shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.settle();
        // Polls every 20 ms, at most 100 times, settling the UI each time until "Salvar capa" is
        // enabled, which means the file has been read.
        for (int i = 0; i < 100 && !app.find("Salvar capa").isEnabled(); i++) {
            Thread.sleep(20);
            app.settle();
        }
        return app.settle();
    }

    @Test
    public void ownerArchivesTheClubAndRestoresIt() throws Exception {
        openOwnClub();
        String bia = member("Bia", "bia@example.com");
        Driver.call(owner, "/clubs/transfer", "clubID", clubID, "amount", 100000, "transferFeeAccepted", 5, "memberID", Driver.call(bia, "/lobby").getJSONObject("user").getString("id"));
        String room = Driver.call(owner, "/rooms/create", "clubID", clubID, "name", "Mesa Um", "rakePercent", 5, "proximityRestricted", false,
                "autoRenew", false, "roomRentalAccepted", 1, "stake", 100, "passMode", "normal").getString("code");
        Driver.call(bia, "/rooms/sit", "code", room, "seat", 0, "buyIn", 10000, "fundingClubID", clubID);
        // Bia is seated at a table, so archiving is refused until she leaves.
        app.tap("Admin").tap("Arquivar clube").tap("Arquivar").expect("As mesas precisam estar vazias para arquivar o clube.");
        Driver.call(bia, "/rooms/leave", "code", room);
        app.back().tap("Arquivar clube").tap("Arquivar");
        assertEquals("clubs", app.activity.screen);
        // Once archived, the club disappears from the owner's lobby, so club returns null.
        assertEquals(null, club(owner));
        // The archived club is offered under "Clubes desfeitos" and returns to the lobby after
        // being restored.
        app.expect("Clubes desfeitos").tap("Restaurar clube Clube Rio").tap("Restaurar");
        assertTrue(club(owner) != null);
        app.tap("Clube Rio").expect("RESERVA DO CLUBE");
    }

    @Test
    public void ownerCopiesAndSharesTheInvite() throws Exception {
        openOwnClub();
        // The message names the code, and the clipboard holds exactly that code.
        app.tap("Copiar ID de convite do clube").expect("ID de convite " + code + " copiado.");
        ClipboardManager clipboard = app.activity.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.back().tap("Opções do clube e convite").tap("Compartilhar convite");
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        // Sharing starts a chooser, so the share intent is read from its EXTRA_INTENT and the
        // invite text from that intent's EXTRA_TEXT.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("ID: " + code));
        // The friend who gets the link opens it in the app and asks to join with the code filled in.
        Driver.account("Bia", "bia@example.com");
        app.tap("Voltar aos clubes").tap("Perfil").tap("Sair da conta").tap("Sair");
        app.activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("https://")))));
        app.login("bia@example.com", PASSWORD).expect("Peça entrada no clube " + code).tap("Pedir entrada").tap("Pedir entrada").expect("O dono do clube precisa aprovar sua entrada.");
        assertEquals("Bia", Driver.call(owner, "/members?clubID=" + clubID).getJSONArray("joinRequests").getJSONObject(0).getString("name"));
    }

    @Test
    public void clubNotificationsListTheEventsAndAreMarkedRead() throws Exception {
        openOwnClub();
        member("Bia", "bia@example.com");
        app.tap("Notificações do clube").expect("2 não lidas").expect("Bia entrou no clube.").tap("Marcar como lidas").expect("0 não lidas");
        // Marking as read clears the unread count both on screen and on the server.
        assertEquals(0, Driver.call(owner, "/club-activity?clubID=" + clubID).getInt("unread"));
    }

    @Test
    public void ownerModeratesAReportedMessage() throws Exception {
        openOwnClub();
        String bia = member("Bia", "bia@example.com"), caio = member("Caio", "caio@example.com");
        // Bia posts the only message, so Caio's first message is the one he reports as spam.
        Driver.call(bia, "/clubs/message", "clubID", clubID, "text", "Compre fichas aqui");
        String message = Driver.call(caio, "/messages?clubID=" + clubID).getJSONArray("messages").getJSONObject(0).getString("id");
        Driver.call(caio, "/safety/report", "scope", "club", "ref", clubID, "messageID", message, "reason", "spam");
        app.tap("Admin").tap("Segurança e denúncias").expect("Spam: “Compre fichas aqui”");
        // The same label is tapped twice, first to open the action and then to confirm it.
        app.tap("Remover e suspender chat no clube").tap("Remover e suspender chat no clube").expect("Nenhuma denúncia pendente");
        assertEquals(0, Driver.call(caio, "/messages?clubID=" + clubID).getJSONArray("messages").length());
        // After the suspension the server answers Bia's new message with HTTP 400.
        assertEquals(400, Driver.open(bia, "/clubs/message", ApiClient.jsonOf("clubID", clubID, "text", "De novo")).getResponseCode());
    }

    @Test
    public void clubChatSendsReportsAndBlocks() throws Exception {
        openOwnClub();
        String bia = member("Bia", "bia@example.com");
        Driver.call(bia, "/clubs/message", "clubID", clubID, "text", "Oi, gente");
        // 31 messages in all; the first page shows "Recado 30" but not the oldest, which needs
        // "Carregar anteriores".
        for (int i = 1; i <= 30; i++) Driver.call(bia, "/clubs/message", "clubID", clubID, "text", "Recado " + i);
        app.tap("Chat do clube").expect("Recado 30");
        assertTrue(!app.shows("Oi, gente"));
        app.tap("Carregar anteriores").expect("Oi, gente").type("Mensagem ao clube", "Bem-vinda, Bia").tap("Enviar");
        app.expect("Olga · ");
        JSONArray page = Driver.call(bia, "/messages?clubID=" + clubID).getJSONArray("messages");
        // The last item of the page is the newest, so the list runs oldest first.
        assertEquals("Bem-vinda, Bia", page.getJSONObject(page.length() - 1).getString("text"));
        // A long press on a message opens its actions: report or block.
        app.find("Oi, gente").performLongClick();
        app.settle().tap("Denunciar: Spam").tap("Denunciar").expect("Denúncia enviada para análise.");
        assertEquals("Spam: “Oi, gente”", Driver.call(owner, "/moderation?clubID=" + clubID).getJSONArray("reports").getJSONObject(0).getString("text"));
        app.back();
        Driver.call(bia, "/clubs/message", "clubID", clubID, "text", "Ainda aqui");
        // Waits a little over three seconds so that the message posted through the server appears
        // in the open chat.
        app.wait(3100);
        app.find("Ainda aqui").performLongClick();
        app.settle().tap("Bloquear jogador").tap("Bloquear").expect("Jogador bloqueado.");
        assertTrue(!app.back().shows("Ainda aqui"));
        // Blocking hides all 32 of Bia's messages: the greeting, the 30 numbered ones and "Ainda
        // aqui".
        assertEquals(32, Driver.call(owner, "/messages?clubID=" + clubID).getJSONArray("hiddenMessageIDs").length());
    }

    @Test
    public void ownerSendsAPersonalNoticeToAMember() throws Exception {
        openOwnClub();
        String bia = member("Bia", "bia@example.com");
        app.tap("Membros").tap("Bia").tap("Aviso pessoal");
        // "Oi" is below the title's 3-character minimum, so the review is refused until a longer
        // title is typed.
        app.type("Título (3–60 caracteres)", "Oi").type("Mensagem (3–240 caracteres)", "Mesa nova às 20h").tap("Revisar aviso").expect("Informe título e mensagem");
        app.back().type("Título (3–60 caracteres)", "Torneio hoje").tap("Revisar aviso").tap("Enviar aviso").expect("Aviso enviado para a caixa de entrada do jogador.");
        JSONObject notice = Driver.call(bia, "/notifications").getJSONArray("items").getJSONObject(0);
        assertEquals("Torneio hoje", notice.getString("title"));
        assertEquals("Mesa nova às 20h", notice.getString("text"));
    }
}
