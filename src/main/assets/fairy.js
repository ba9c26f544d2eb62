// The sprite window's script, shared by index.html and index_traditional.html. "controller" is
// FairyDialogManager.Controller; the functions below are the ones the Java side runs.
var config = JSON.parse(controller.getConfig());

function el(id) {
    return document.getElementById(id);
}

function addMessage(kind, text) {
    var p = document.createElement('p');
    p.className = kind;
    p.textContent = text;
    el('messages').appendChild(p);
    el('messages').scrollTop = el('messages').scrollHeight;
    return p;
}

function showInteract(text) {
    el('interact').textContent = text;
}

function changeAvatar(url) {
    el('avatar').src = url;
    el('avatar').style.visibility = url ? 'visible' : 'hidden';
}

function clearMsg() {
    el('messages').innerHTML = '';
}

// Asks the configured server; showQuestion false asks without showing the question.
function askQuestion(question, showQuestion) {
    if (!question) {
        return;
    }
    if (showQuestion) {
        addMessage('question', question);
    }
    var xhr = new XMLHttpRequest();
    xhr.open('GET', config.server + '/ask?gameId=' + config.gameId + '&channelId=' + config.channelId
        + '&orientation=' + config.screenOrientation + '&q=' + encodeURIComponent(question));
    xhr.onload = function () {
        try {
            showAnswer(JSON.parse(xhr.responseText));
        } catch (e) {
            addMessage('error', document.body.getAttribute('data-failed'));
        }
    };
    xhr.onerror = function () {
        addMessage('error', document.body.getAttribute('data-failed'));
    };
    xhr.send();
}

// An answer is {"text": ..., "matched": the matched question, "action": ..., "link": a URL}; all
// but text may be missing.
function showAnswer(answer) {
    var p = addMessage('answer', answer.text || '');
    if (answer.link) {
        var a = document.createElement('a');
        a.href = '#';
        a.textContent = answer.link;
        a.onclick = function () {
            controller.openBrowser(answer.link);
            return false;
        };
        p.appendChild(a);
    }
    if (answer.matched) {
        controller.onQuestionMatched(answer.matched);
    }
    if (answer.action) {
        controller.onAction(answer.action);
    }
}

// Back closes the window when there is no conversation to keep, and only hides it otherwise.
function onBackPressed() {
    return el('messages').children.length === 0;
}

window.onload = function () {
    showInteract(controller.getInteractContent());
    changeAvatar(controller.getAvatarUrl());
    var shown = controller.isPendingQuestionShown();
    askQuestion(controller.takePendingQuestion(), shown);
};
